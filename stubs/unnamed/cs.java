package unnamed;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap under its shrunk name (the maps library and its map renderer
 * are not rebuilt here): keeps the markers, the camera (target and zoom, Web Mercator with 256
 * pixels per tile) and the map type, has its MapView draw them, and calls back the listeners the
 * app sets: camera idle after each camera move, map loaded once the view has been laid out, marker
 * click, map click, info-window click. A marker click that no listener consumes shows the marker's
 * info window (from the info-window adapter, else its title and snippet) and centres the camera on
 * it; a map click closes the info window.
 */
public class cs {

    /** InfoWindowAdapter: c = getInfoWindow, d = getInfoContents (asked when c gives null). */
    public interface a {
        View c(ot marker);

        View d(ot marker);
    }

    /** OnCameraIdleListener: a = onCameraIdle. */
    public interface b {
        void a();
    }

    /** OnInfoWindowClickListener: a = onInfoWindowClick. */
    public interface c {
        void a(ot marker);
    }

    /** OnMapClickListener: a = onMapClick. */
    public interface d {
        void a(LatLng point);
    }

    /** OnMapLoadedCallback: g = onMapLoaded. */
    public interface e {
        void g();
    }

    /** OnMarkerClickListener: a = onMarkerClick, true when the click is consumed. */
    public interface f {
        boolean a(ot marker);
    }

    /**
     * A fixed zoom range for every map type and place, where Google Maps' maximum zoom depends on
     * the map type and the area shown.
     */
    public static final float MIN_ZOOM = 2.0f;
    public static final float MAX_ZOOM = 21.0f;

    public final MapView view;
    public final List<ot> markers = new ArrayList<>();
    public final hs uiSettings = new hs();
    /** 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public int mapType = 1;
    public LatLng target = new LatLng(0.0d, 0.0d);
    public float zoom = MIN_ZOOM;

    public a infoWindowAdapter;
    public b cameraIdleListener;
    public c infoWindowClickListener;
    public d mapClickListener;
    public e mapLoadedCallback;
    public f markerClickListener;

    /** The marker whose info window is shown, and the view shown for it. */
    public ot infoWindowMarker;
    public View infoWindowView;

    /** A bounds update given before the view had a size, applied at its first layout. */
    private CameraUpdate pendingUpdate;
    private boolean idlePosted;
    private boolean loadedPending;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public cs(MapView view) {
        this.view = view;
    }

    /** setMapType */
    public void a(int mapType) {
        this.mapType = mapType;
        redraw();
    }

    /** moveCamera */
    public void b(CameraUpdate update) {
        applyCamera(update);
    }

    /** animateCamera: the stand-in moves at once. */
    public void a(CameraUpdate update) {
        applyCamera(update);
    }

    /** setMyLocationEnabled: the stand-in map has no location of its own to show. */
    public void a(boolean enabled) {
    }

    /** setOnInfoWindowClickListener */
    public void a(c listener) {
        infoWindowClickListener = listener;
    }

    /** setOnMapClickListener */
    public void a(d listener) {
        mapClickListener = listener;
    }

    /** setOnMapLoadedCallback: called once, after the map view's next (or first) layout. */
    public void a(e callback) {
        mapLoadedCallback = callback;
        loadedPending = callback != null;
        if (loadedPending && view.getWidth() > 0 && view.getHeight() > 0) {
            onLayout();
        }
    }

    /** setOnCameraIdleListener */
    public void a(b listener) {
        cameraIdleListener = listener;
    }

    /** setOnMarkerClickListener */
    public void a(f listener) {
        markerClickListener = listener;
    }

    /** setInfoWindowAdapter */
    public void a(a adapter) {
        infoWindowAdapter = adapter;
    }

    /** getUiSettings */
    public hs c() {
        return uiSettings;
    }

    /** addMarker */
    public ot a(MarkerOptions options) {
        ot marker = new ot(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    // ---- the stand-in's own work, called by its markers and its view ----

    public void redraw() {
        view.invalidate();
        view.requestLayout();
    }

    /** Called by the view after each layout: applies a waiting bounds update, reports loaded. */
    public void onLayout() {
        if (pendingUpdate != null && view.getWidth() > 0 && view.getHeight() > 0) {
            CameraUpdate update = pendingUpdate;
            pendingUpdate = null;
            applyCamera(update);
        }
        if (loadedPending) {
            loadedPending = false;
            // Posted, so the callback runs after this layout pass rather than inside it; Google
            // Maps instead waits until the map's tiles have been rendered.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    e callback = mapLoadedCallback;
                    if (callback != null) {
                        callback.g();
                    }
                }
            });
        }
    }

    public void applyCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = clampZoom(update.zoom);
        } else {
            LatLngBounds bounds = update.bounds;
            double west = mercatorX(bounds.southwest.longitude);
            double east = mercatorX(bounds.northeast.longitude);
            double north = mercatorY(bounds.northeast.latitude);
            double south = mercatorY(bounds.southwest.latitude);
            target = new LatLng(latitude((north + south) / 2.0d), longitude((west + east) / 2.0d));
            int width = view.getWidth() - 2 * update.padding;
            int height = view.getHeight() - 2 * update.padding;
            // Google Maps throws IllegalStateException for a padded bounds update before the map
            // has been laid out; this stub keeps the update for onLayout instead, while target is
            // set at once.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                // No size yet: the zoom is fitted at the first layout.
                pendingUpdate = update;
            } else {
                double tile = tileSize();
                double zoomX = east > west ? log2(Math.max(width, 1) / ((east - west) * tile)) : MAX_ZOOM;
                double zoomY = south > north ? log2(Math.max(height, 1) / ((south - north) * tile)) : MAX_ZOOM;
                zoom = clampZoom((float) Math.min(zoomX, zoomY));
            }
        }
        cameraMoved();
    }

    /** Redraws, then tells the camera-idle listener once the moves of this turn are done. */
    public void cameraMoved() {
        redraw();
        // Several moves in one main-loop turn give one idle call, posted to run after them; this
        // stub has no camera animation to wait for.
        if (!idlePosted) {
            idlePosted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    idlePosted = false;
                    b listener = cameraIdleListener;
                    if (listener != null) {
                        listener.a();
                    }
                }
            });
        }
    }

    /** A tap at view pixel (x, y): the info window, else the topmost marker there, else the map. */
    public void onTap(float x, float y) {
        if (infoWindowMarker != null && infoWindowView != null && view.isInInfoWindow(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.a(infoWindowMarker);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            ot marker = markers.get(i);
            if (view.isOnMarker(marker, x, y)) {
                if (markerClickListener == null || !markerClickListener.a(marker)) {
                    showInfoWindow(marker);
                    // Google Maps animates to the clicked marker; here the camera jumps there,
                    // keeping the zoom.
                    target = marker.position;
                    cameraMoved();
                }
                return;
            }
        }
        hideInfoWindow(infoWindowMarker);
        if (mapClickListener != null) {
            mapClickListener.a(toLatLng(x, y));
        }
    }

    public void showInfoWindow(ot marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.c(marker);
            if (window == null) {
                window = infoWindowAdapter.d(marker);
            }
        }
        if (window == null && marker.title != null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(0xFFFFFFFF);
            text.setTextColor(0xFF202020);
            text.setPadding(16, 8, 16, 8);
            text.setText(marker.snippet != null ? marker.title + "\n" + marker.snippet : marker.title);
            window = text;
        }
        infoWindowMarker = window != null ? marker : null;
        infoWindowView = window;
        view.setInfoWindow(window);
    }

    public void hideInfoWindow(ot marker) {
        if (marker != null && marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindowView = null;
            view.setInfoWindow(null);
        }
    }

    /** Moves the camera by a drag of (dx, dy) view pixels. */
    public void panBy(float dx, float dy) {
        double world = worldSize();
        target = new LatLng(latitude(mercatorY(target.latitude) + dy / world),
                longitude(mercatorX(target.longitude) + dx / world));
        // panBy alone never reports camera idle, unlike Google Maps, which calls onCameraIdle once
        // a pan gesture stops.
        redraw();
    }

    /** Zooms by a number of levels, keeping the map point under view pixel (x, y) in place. */
    public void zoomBy(float amount, float x, float y) {
        LatLng fixed = toLatLng(x, y);
        zoom = clampZoom(zoom + amount);
        PointF moved = toScreen(fixed);
        panBy(moved.x - x, moved.y - y);
        cameraMoved();
    }

    public PointF toScreen(LatLng point) {
        double world = worldSize();
        double dx = mercatorX(point.longitude) - mercatorX(target.longitude);
        // The shorter way round the world
        if (dx > 0.5d) {
            dx -= 1.0d;
        } else if (dx < -0.5d) {
            dx += 1.0d;
        }
        double dy = mercatorY(point.latitude) - mercatorY(target.latitude);
        return new PointF((float) (view.getWidth() / 2.0d + dx * world), (float) (view.getHeight() / 2.0d + dy * world));
    }

    public LatLng toLatLng(float x, float y) {
        double world = worldSize();
        return new LatLng(latitude(mercatorY(target.latitude) + (y - view.getHeight() / 2.0d) / world),
                longitude(mercatorX(target.longitude) + (x - view.getWidth() / 2.0d) / world));
    }

    private double tileSize() {
        return 256.0d * view.getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return tileSize() * Math.pow(2.0d, zoom);
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0d);
    }

    /** Longitude to [0, 1) of the world's width. */
    private static double mercatorX(double longitude) {
        return (longitude + 180.0d) / 360.0d;
    }

    /** Latitude to [0, 1] of the world's height, north at 0. */
    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999d, Math.min(0.9999d, Math.sin(Math.toRadians(latitude))));
        return 0.5d - Math.log((1.0d + sin) / (1.0d - sin)) / (4.0d * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360.0d - 180.0d;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0d - 2.0d * y))));
    }
}
