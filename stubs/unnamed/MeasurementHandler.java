package unnamed;

import com.google.android.gms.measurement.internal.zzaj;
import com.google.android.gms.measurement.internal.zzm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services in-process measurement service (analytics is not rebuilt): an
 * event is taken as it is prepared, and the store keeps the logged events, moving them to its
 * flushed list on flush().
 */
public class MeasurementHandler {
    public final EventStore store = new EventStore();

    public zzaj prepareEvent(zzaj event, zzm metadata) {
        return event;
    }

    public static EventStore getService(MeasurementHandler handler) {
        return handler.store;
    }

    /** The logged events of each app. */
    public static class EventStore {
        public final List<zzaj> pending = new ArrayList<zzaj>();
        public final List<zzaj> flushed = new ArrayList<zzaj>();

        public synchronized void flush() {
            flushed.addAll(pending);
            pending.clear();
        }

        public synchronized void logEventForApp(zzaj event, zzm metadata) {
            pending.add(event);
        }
    }
}
