package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import unnamed.cs;
import unnamed.ot;

/**
 * Stand-in for the view of Google Maps' map (the maps renderer is not rebuilt here): a plain
 * surface for one map (unnamed.cs). It draws a background in the colour of the map type, a grid of
 * latitude and longitude lines, and the markers (their drawable, or a red dot without one), and
 * holds the shown info window as its child above its marker. A tap goes to the map; a drag pans
 * and a double tap zooms in.
 */
public class MapView extends FrameLayout {
    /**
     * The map is a public field made with this view; Google Maps' MapView gives its map only
     * through getMapAsync and needs its lifecycle methods called, which this stub lacks.
     */
    public final cs map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        map = new cs(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.zoomBy(1.0f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                map.panBy(distanceX, distanceY);
                return true;
            }
        });
    }

    /** Shows the given view as the info window (null: none). */
    public void setInfoWindow(View window) {
        removeAllViews();
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isInInfoWindow(float x, float y) {
        View window = map.infoWindowView;
        return window != null && window.getParent() == this
                && x >= window.getX() && x < window.getX() + window.getWidth()
                && y >= window.getY() && y < window.getY() + window.getHeight();
    }

    public boolean isOnMarker(ot marker, float x, float y) {
        PointF point = map.toScreen(marker.position);
        int width = markerWidth(marker);
        int height = markerHeight(marker);
        float left = point.x - marker.anchorU * width;
        float top = point.y - marker.anchorV * height;
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The info window is drawn content, not a control: every touch goes to the map.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            map.cameraMoved();
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View window = map.infoWindowView;
        if (window != null && window.getParent() == this && map.infoWindowMarker != null) {
            PointF point = map.toScreen(map.infoWindowMarker.position);
            float markerTop = point.y - map.infoWindowMarker.anchorV * markerHeight(map.infoWindowMarker);
            window.setX(point.x - window.getWidth() / 2.0f);
            window.setY(markerTop - window.getHeight());
        }
        map.onLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor(map.mapType));
        drawGrid(canvas);
        for (ot marker : map.markers) {
            drawMarker(canvas, marker);
        }
    }

    private void drawGrid(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Lines on round degrees, a few across the view at any zoom
        double step = 90.0d / Math.pow(2.0d, Math.floor(map.zoom - cs.MIN_ZOOM));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(map.mapType == 2 || map.mapType == 4 ? 0x40FFFFFF : 0x30000000);
        LatLng northWest = map.toLatLng(0, 0);
        LatLng southEast = map.toLatLng(getWidth(), getHeight());
        double east = southEast.longitude < northWest.longitude ? southEast.longitude + 360.0d : southEast.longitude;
        for (double lng = Math.ceil(northWest.longitude / step) * step; lng <= east; lng += step) {
            float x = map.toScreen(new LatLng(northWest.latitude, lng)).x;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double lat = Math.ceil(southEast.latitude / step) * step; lat <= northWest.latitude; lat += step) {
            float y = map.toScreen(new LatLng(lat, northWest.longitude)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    private void drawMarker(Canvas canvas, ot marker) {
        PointF point = map.toScreen(marker.position);
        int width = markerWidth(marker);
        int height = markerHeight(marker);
        int left = Math.round(point.x - marker.anchorU * width);
        int top = Math.round(point.y - marker.anchorV * height);
        Drawable drawable = markerDrawable(marker);
        if (drawable != null) {
            drawable.setBounds(left, top, left + width, top + height);
            drawable.setAlpha(Math.round(marker.alpha * 255));
            drawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFD32F2F);
            paint.setAlpha(Math.round(marker.alpha * 255));
            canvas.drawCircle(left + width / 2.0f, top + width / 2.0f, width / 2.0f, paint);
            paint.setAlpha(255);
        }
    }

    private Drawable markerDrawable(ot marker) {
        if (marker.icon == null) {
            return null;
        }
        return ContextCompat.getDrawable(getContext(), marker.icon.resourceId);
    }

    private int markerWidth(ot marker) {
        Drawable drawable = markerDrawable(marker);
        return drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : dp(16);
    }

    private int markerHeight(ot marker) {
        Drawable drawable = markerDrawable(marker);
        return drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : dp(16);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int backgroundColor(int mapType) {
        switch (mapType) {
            case 1:
                return 0xFFEDE9E0; // normal: light paper
            case 2:
                return 0xFF2E4A34; // satellite: dark green
            case 3:
                return 0xFFD7E4C4; // terrain: pale green
            case 4:
                return 0xFF3B5061; // hybrid: dark blue-grey
            default:
                return 0xFFFFFFFF; // none
        }
    }
}
