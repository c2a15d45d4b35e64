package unnamed;

/**
 * Stand-in for the Play services measurement front end that takes a timestamp (analytics is not
 * rebuilt): keeps the last timestamp handed to it.
 */
public class TimestampHandler {
    public volatile long timestamp;

    public static void recordTimestamp(TimestampHandler handler, long timestamp) {
        handler.timestamp = timestamp;
    }
}
