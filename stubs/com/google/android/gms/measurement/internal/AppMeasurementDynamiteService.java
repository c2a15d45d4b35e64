package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppMeasurementRequest;

/**
 * Stand-in for the Play services AppMeasurementDynamiteService (analytics is not rebuilt): its
 * field a is the measurement host, whose C() gives the event logger. The logger keeps each event
 * with its origin; no measurement service runs here, so the request is answered with an empty
 * bundle (no event bytes).
 */
public class AppMeasurementDynamiteService {
    public final Host a = new Host();

    /** The measurement host. */
    public static class Host {
        public final EventLogger logger = new EventLogger();

        public EventLogger C() {
            return logger;
        }
    }

    /** Logs an event and answers the request. */
    public static class EventLogger {
        public final List<zzaj> events = new ArrayList<zzaj>();
        public final List<String> origins = new ArrayList<String>();

        public synchronized void a(AppMeasurementRequest request, zzaj event, String origin) {
            events.add(event);
            origins.add(origin);
            request.onResult(new Bundle());
        }
    }
}
