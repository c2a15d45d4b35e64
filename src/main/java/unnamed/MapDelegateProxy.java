/*
 * Client-side Binder proxy for the map delegate interface named in the constructor. Each method
 * takes a parcel from obtainParcel, writes its arguments with ParcelHelper or Parcel, and sends it
 * under a fixed transaction code. It uses transact when there is no result and transactForReply
 * when a value comes back. Replies are read, turned into an object and recycled before returning.
 * The codes and the order of written arguments must match the remote side's numbering, or the
 * request is read as a different call.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public final class MapDelegateProxy extends BinderProxy implements MapDelegate  {

    public MapDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final void setLocationSourceObject(ObjectWrapper locationSource) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, locationSource);
        // No reply parcel is read for this call or the other void setters.
        transact(4, parcel);
    }

    @Override
    public final void setListenerObject(ObjectWrapper listener) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, listener);
        transact(5, parcel);
    }

    @Override
    public final void setFlag(boolean bstr) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, bstr);
        transact(22, parcel);
    }

    @Override
    public final UiSettingsDelegate getUiSettings() throws RemoteException {
        // Code 25 sends an empty request; the reply carries one strong binder.
        Parcel parcelTR = transactForReply(25, obtainParcel());
        IBinder stb = parcelTR.readStrongBinder();
        UiSettingsDelegate uiSettingsDelegate = null;
        if(stb != null) {
            // queryLocalInterface returns the object itself when the binder lives in this process,
            // so a local delegate is used directly; otherwise a UiSettingsProxy wraps the remote
            // binder. A null binder yields null.
            IInterface iface = stb.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
            if(iface instanceof UiSettingsDelegate) {
                uiSettingsDelegate = (UiSettingsDelegate)iface;
            } else {
                uiSettingsDelegate = new UiSettingsProxy(stb);
            }
        }
        // Recycled only after the binder is read; the returned delegate holds the binder, not the
        // parcel.
        parcelTR.recycle();
        return uiSettingsDelegate;
    }

    @Override
    public final ProjectionDelegate getProjection() throws RemoteException {
        Parcel parcelTR = transactForReply(26, obtainParcel());
        IBinder stb = parcelTR.readStrongBinder();
        ProjectionDelegate projectionDelegate = null;
        if(stb != null) {
            // Same local-or-proxy choice as getUiSettings, with ProjectionProxy for the remote
            // case; a null binder gives null.
            IInterface iface = stb.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
            if(iface instanceof ProjectionDelegate) {
                projectionDelegate = (ProjectionDelegate)iface;
            } else {
                projectionDelegate = new ProjectionProxy(stb);
            }
        }
        parcelTR.recycle();
        return projectionDelegate;
    }

    @Override
    public final CameraPosition getCameraPosition() throws RemoteException {
        Parcel parcel = transactForReply(1, obtainParcel());
        // The CameraPosition is built through its CREATOR before the reply is recycled.
        CameraPosition cameraPosition = ParcelHelper.readParcelable(parcel, CameraPosition.CREATOR);
        parcel.recycle();
        return cameraPosition;
    }

    @Override
    public final MarkerDelegate addMarker(MarkerOptions mo) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, mo);
        Parcel parcelTR = transactForReply(11, parcel);
        // Turning the reply binder into a MarkerDelegate is left to MarkerFactory.wrap.
        MarkerDelegate ibmd = MarkerFactory.wrap(parcelTR.readStrongBinder());
        parcelTR.recycle();
        return ibmd;
    }

    @Override
    public final void setMapType(int mapType) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeInt(mapType);
        transact(16, parcel);
    }

    @Override
    public final void setPaddingObject(Padding padding) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, padding);
        transact(28, parcel);
    }

    @Override
    public final void setOnCameraMoveListenerObject(OnCameraMoveListener onCameraMoveListener) throws RemoteException {
        Parcel parcel = obtainParcel();
        // Every listener setter below follows this pattern and differs only in its transaction
        // code: 30, 32, 33, 42 and 99.
        ParcelHelper.write(parcel, onCameraMoveListener);
        transact(30, parcel);
    }

    @Override
    public final void setOnMarkerClickListenerObject(OnMarkerClickListener onMarkerClickListener) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, onMarkerClickListener);
        transact(32, parcel);
    }

    @Override
    public final void setOnInfoWindowClickListenerObject(OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, onInfoWindowClickListener);
        transact(33, parcel);
    }

    @Override
    public final void setOnMapClickListenerObject(OnMapClickListener onMapClickListener) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, onMapClickListener);
        transact(42, parcel);
    }

    @Override
    public final void setOnMapLoadedCallbackObject(OnMapLoadedCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.write(parcel, callback);
        transact(99, parcel);
    }
}
