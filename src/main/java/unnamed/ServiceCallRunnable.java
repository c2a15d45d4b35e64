package unnamed;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzaj;

/**
 * Implementation of Runnable to keep the service and the caller.
 */
public final class ServiceCallRunnable implements Runnable {

  /**
   * All four values are fixed at construction and passed on unchanged each time the runnable runs.
   */
  public final AppMeasurementDynamiteService service;
  public final AppMeasurementRequest request;
  public final zzaj params;
  public final String origin;

  /**
   * Constructor
   *
   * @param service service which handles the call
   * @param request request passed to the service
   * @param params params passed to the service
   * @param origin origin passed to the service
   */
  public ServiceCallRunnable(final AppMeasurementDynamiteService service, final AppMeasurementRequest request, final zzaj params, final String origin) {
    this.service = service;
    this.request = request;
    this.params = params;
    this.origin = origin;
  }

  /**
   * Forwards the request, params and origin to the service.
   */
  @Override
  public final void run() {
    // The call runs on whichever thread executes this runnable, with request, params and origin in
    // that order.
    this.service.a.C().a(this.request, this.params, this.origin);
  }
}
