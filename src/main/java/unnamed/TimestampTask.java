/*
 * Runnable that, when run, passes its stored owner and timestamp to
 * TimestampHandler.recordTimestamp.
 */
package unnamed;

public final class TimestampTask implements Runnable {

    public final TimestampHandler owner;
    public final long timestamp;

    public TimestampTask(TimestampHandler owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        TimestampHandler.recordTimestamp(this.owner, this.timestamp);
    }
}
