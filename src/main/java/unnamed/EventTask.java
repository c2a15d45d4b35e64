/*
 * Runnable that prepares an event through MeasurementHandler.prepareEvent, then calls flush and
 * afterwards logEventForApp, with the prepared event and the same metadata, on the service from
 * MeasurementHandler.getService.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzaj;
import com.google.android.gms.measurement.internal.zzm;

public final class EventTask implements Runnable {

    public final MeasurementHandler service;
    public final zzaj event;
    public final zzm metadata;

    public EventTask(MeasurementHandler service, zzaj event, zzm metadata) {
        this.service = service;
        this.event = event;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        zzaj prepared = this.service.prepareEvent(this.event, this.metadata);
        MeasurementHandler.getService(this.service).flush();
        MeasurementHandler.getService(this.service).logEventForApp(prepared, this.metadata);
    }
}
