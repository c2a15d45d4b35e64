package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import unnamed.cs;
import unnamed.ot;

/**
 * Stand-in for android-maps-utils' DefaultClusterRenderer (not served before AndroidX; the map is a
 * plain stand-in that does not group items): adds one marker per item, at the item's position,
 * after onBeforeClusterItemRendered has filled its options; an item keeps its marker.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final cs map;
    private final Map<T, ot> markers = new IdentityHashMap<>();

    public DefaultClusterRenderer(Context context, cs map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /** Hook for subclasses: set the title, snippet or image of an item's marker. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Synchronous here and never removes markers; android-maps-utils renders in the background and
     * removes markers of items no longer present.
     */
    public void render(Collection<T> items) {
        for (T item : items) {
            if (!markers.containsKey(item)) {
                MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, markerOptions);
                markers.put(item, map.a(markerOptions));
            }
        }
    }
}
