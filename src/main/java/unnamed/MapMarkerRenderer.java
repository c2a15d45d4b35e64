/*
 * Extends the clustering library's default renderer only to copy each item's title and snippet
 * onto its MarkerOptions before the marker is drawn. Cluster icons and everything else are left to
 * the base class.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Renders the directories map items: each marker gets its item's title and snippet, which the
 * info window adapter reads back from the marker.
 */
public class MapMarkerRenderer extends DefaultClusterRenderer<MapMarkerItem> {

    public MapMarkerRenderer(Context context, cs map, ClusterManager<MapMarkerItem> clusterManager) {
        // All three arguments go to the base renderer unchanged.
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapMarkerItem item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
    }
}
