/*
 * Declares a logging back end: callers may check isLoggable for a tag and level, then send through
 * the per-level methods, some with a Throwable, or through log with an explicit level.
 */
package unnamed;

public interface LogSink {

	public boolean isLoggable(String tag, int level);
	
	public void verbose(String tag, String message);
	public void verbose(String tag, String message, Throwable ex);
	public void debug(String tag, String message);
	public void debug(String tag, String message, Throwable ex);
	public void info(String tag, String message);
	public void info(String tag, String message, Throwable ex);
	public void warning(String tag, String message);
	public void error(String tag, String message);

	public void log(int level, String tag, String message);

	public void log(int level, String tag, String message, boolean vers);

}
