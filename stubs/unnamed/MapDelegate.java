package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Play services maps IGoogleMapDelegate interface, with the methods (under the
 * names) that MapDelegateProxy implements.
 */
public interface MapDelegate extends IInterface {

    void setLocationSourceObject(ObjectWrapper locationSource) throws RemoteException;

    void setListenerObject(ObjectWrapper listener) throws RemoteException;

    void setFlag(boolean flag) throws RemoteException;

    UiSettingsDelegate getUiSettings() throws RemoteException;

    ProjectionDelegate getProjection() throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    MarkerDelegate addMarker(MarkerOptions options) throws RemoteException;

    void setMapType(int mapType) throws RemoteException;

    void setPaddingObject(Padding padding) throws RemoteException;

    void setOnCameraMoveListenerObject(OnCameraMoveListener listener) throws RemoteException;

    void setOnMarkerClickListenerObject(OnMarkerClickListener listener) throws RemoteException;

    void setOnInfoWindowClickListenerObject(OnInfoWindowClickListener listener) throws RemoteException;

    void setOnMapClickListenerObject(OnMapClickListener listener) throws RemoteException;

    void setOnMapLoadedCallbackObject(OnMapLoadedCallback callback) throws RemoteException;
}
