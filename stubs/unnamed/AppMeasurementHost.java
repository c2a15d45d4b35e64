package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services measurement service client (analytics is not rebuilt): the
 * bound measurement service (none unless one is set), its logger, storage and preferences, and
 * the sink that answers a caller's request.
 */
public class AppMeasurementHost {
    public MeasurementService service;
    public final Logger logger = new Logger();
    public final Storage storage = new Storage();
    public final Prefs prefs = new Prefs();
    public final EventSink eventSink = new EventSink();

    public static MeasurementService getService(AppMeasurementHost host) {
        return host.service;
    }

    /** The app instance id has been fetched; the stand-in keeps no id. */
    public static void resetAppInstanceId(AppMeasurementHost host) {
    }

    public Logger logger() {
        return logger;
    }

    public Storage storage() {
        return storage;
    }

    public Prefs prefs() {
        return prefs;
    }

    public EventSink eventSink() {
        return eventSink;
    }

    /** Keeps the messages logged at error level. */
    public static class Logger {
        public final LogLevel error = new LogLevel();

        public LogLevel error() {
            return error;
        }
    }

    /** The messages of one level. */
    public static class LogLevel {
        public final List<String> messages = new ArrayList<String>();

        public synchronized void log(String message) {
            messages.add(message);
        }

        public synchronized void log(String message, Throwable cause) {
            messages.add(message + ": " + cause);
        }
    }

    /** The stored values. */
    public static class Storage {
        public volatile String appInstanceId;

        public void setAppInstanceId(String id) {
            appInstanceId = id;
        }
    }

    /** The preference values. */
    public static class Prefs {
        public final StringPref appInstanceId = new StringPref();
    }

    /** One string preference. */
    public static class StringPref {
        public volatile String value;

        public void set(String value) {
            this.value = value;
        }
    }

    /** Answers a caller's request with a string value under the key "r". */
    public static class EventSink {
        public void complete(AppMeasurementRequest request, String value) {
            Bundle bundle = new Bundle();
            bundle.putString("r", value);
            request.onResult(bundle);
        }
    }
}
