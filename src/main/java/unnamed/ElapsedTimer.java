/*
 * Times one interval on the elapsed-realtime clock between start and stop, and does nothing when
 * VERBOSE logging was off for logTag at construction.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

public class ElapsedTimer {
	public final String tag;
	public final String logTag;
	public final boolean disabled;

	public long elapsedMillis;

	public long startTime;

	public ElapsedTimer(String tag, String logTag) {
		this.tag = tag;
		this.logTag = logTag;
		disabled = !Log.isLoggable(logTag, Log.VERBOSE);
	}

	public final void logElapsed() {
		final String message = tag + ": " + elapsedMillis + "ms";
	}

	public synchronized void start() {
		if (disabled) {
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		elapsedMillis = 0;
	}

	public synchronized void stop() {
		if (disabled) {
			return;
		}
		// Only the first stop after start records a time, because start resets elapsedMillis to 0;
		// an interval measured as exactly 0 ms stays open to a later stop.
		if (elapsedMillis != 0) {
			return;
		}

		elapsedMillis = SystemClock.elapsedRealtime() - startTime;
		logElapsed();
	}
}
