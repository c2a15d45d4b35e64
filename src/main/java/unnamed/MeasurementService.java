/*
 * Declares the calls made on the measurement service: registration and start with app metadata,
 * event logging in several forms, user attributes, conditional user properties, analytics reset
 * and the app instance id. Most calls take a zzm metadata argument. AppInstanceIdTask uses
 * getAppInstanceId and stores the result only when it is non-null.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.measurement.internal.zzaj;
import com.google.android.gms.measurement.internal.zzga;
import com.google.android.gms.measurement.internal.zzm;
import com.google.android.gms.measurement.internal.zzr;

import java.util.List;

public interface MeasurementService extends IInterface {

    void resetAnalyticsData(zzm metadata);
    void logEventForClient(zzaj event, String pkgName, String className);
    void registerApp(zzm metadata);
    String getAppInstanceId(zzm metadata);
    void clearConditionalUserProperty(zzr property);
    void onAppStart(zzm metadata);
    byte[] getEventBytes(zzaj event, String pkgName);
    void setConditionalUserProperty(zzr conditionalUserProperty, zzm metadata);
    void logEventForApp(zzaj event, zzm metadata);
    List<zzga> getUserAttributes(zzm metadata, boolean params);
    void setUserAttribute(zzga attribute, zzm metadata);
    List<zzr> getConditionalUserProperties(String packageName, String name, zzm metadata);
    List<zzr> queryConditionalUserProperties(String packageName, String name, String value);
    List<zzga> queryUserAttributesForApp(String packageName, String name, boolean params, zzm metadata);
    List<zzga> queryUserAttributes(String packageName, String name, String value, boolean params);
    void logEventAtTime(long timestamp, String name, String className, String eventName);
}
