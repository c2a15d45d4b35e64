/*
 * Fetches the app instance id from the measurement service and, when it is non-null, stores it in
 * both storage and prefs. It then calls AppMeasurementHost.resetAppInstanceId. The callback is
 * completed in the finally block, so it gets the id, or null when the service is missing or the
 * remote call throws.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzm;

public final class AppInstanceIdTask implements Runnable {

    public final AppMeasurementHost service;
    public final AppMeasurementRequest callback;
    public final zzm metadata;

    public AppInstanceIdTask(AppMeasurementHost service, zzm metadata, AppMeasurementRequest callback) {
        this.service = service;
        this.metadata = metadata;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String string = null;
        try {
            // the service interface does not declare RemoteException; this keeps the catch below legal
            if (false) {
                throw (RemoteException) null;
            }
            MeasurementService measurementServiceInstance = AppMeasurementHost.getService(this.service);
            // A missing service returns early, but the finally block still runs, so the callback
            // still gets null.
            if (measurementServiceInstance == null) {
                this.service.logger().error().log("Failed to get app instance id");
                return;
            }
            string = measurementServiceInstance.getAppInstanceId(this.metadata);
            // A null id leaves storage and prefs unchanged; resetAppInstanceId runs either way.
            if (string != null) {
                this.service.storage().setAppInstanceId(string);
                this.service.prefs().appInstanceId.set(string);
            }
            AppMeasurementHost.resetAppInstanceId(this.service);
        } catch (RemoteException remoteException) {
            this.service.logger().error().log("Failed to get app instance id", remoteException);
        } finally {
            this.service.eventSink().complete(this.callback, string);
        }
    }
}
