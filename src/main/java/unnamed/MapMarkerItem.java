/*
 * Adapts a point to the clustering library's ClusterItem so a ClusterManager can group it. The
 * position is fixed at construction, while title and snippet stay null until setTitleAndSnippet is
 * called.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One selling point on the directories map: its position, and the title and snippet its marker
 * shows in the info window.
 */
public class MapMarkerItem implements ClusterItem {
    public final LatLng position;
    public String title;
    public String snippet;

    public MapMarkerItem(double latitude, double longitude) {
        this.position = new LatLng(latitude, longitude);
    }

    public void setTitleAndSnippet(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
