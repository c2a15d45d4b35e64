package com.google.maps.android.clustering;

import android.content.Context;

import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

import unnamed.cs;
import unnamed.ot;

/**
 * Stand-in for android-maps-utils' ClusterManager (not served before AndroidX; the map is a plain
 * stand-in that does not group items): keeps the items added to it and has its renderer put them
 * on the map each time the camera comes to rest (it is the map's camera-idle listener). As the
 * map's marker-click listener it consumes no click, so the map shows the marker's info window.
 */
public class ClusterManager<T extends ClusterItem> implements cs.b, cs.f {
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, cs map) {
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /**
     * Only swaps the field here; the android-maps-utils version also detaches the old renderer,
     * attaches the new one and clusters again.
     */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    /** addItem: shown from the next clustering on. */
    public void a(T item) {
        items.add(item);
    }

    /** Renders the items that are not on the map yet. */
    public void cluster() {
        renderer.render(new ArrayList<>(items));
    }

    /** onCameraIdle */
    @Override
    public void a() {
        cluster();
    }

    /** onMarkerClick */
    @Override
    public boolean a(ot marker) {
        return false;
    }
}
