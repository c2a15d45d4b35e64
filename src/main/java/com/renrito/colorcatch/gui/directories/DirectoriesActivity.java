/*
 * Shows the selling points of one company type either as a list or on a clustered map, and opens a
 * detail screen for the chosen entry. onCreate reads the company type and the starting tab from
 * the intent and calls changeViewType, which inflates the map view lazily and requests the map
 * asynchronously. The map callback a(cs) then runs enableMyLocation, which needs the fine location
 * permission (request code 5432) before it sets mapReady, registers the callbacks and builds the
 * cluster manager and bounds. Each map item's snippet starts with its list index, so info window
 * clicks and list clicks both reach openCompanyDetails with a position into the same application
 * list.
 */
package com.renrito.colorcatch.gui.directories;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.bs;
import unnamed.cs;
import unnamed.es;
import unnamed.ColorMath;
import unnamed.hs;
import unnamed.MapMarkerItem;
import unnamed.MapMarkerRenderer;
import unnamed.nt;
import unnamed.ot;
import unnamed.w9;

public class DirectoriesActivity extends BaseActivity implements
        cs.c,
        cs.d,
        es,
        cs.e {

    public View listView;
    public View mapView;
    /**
     * Chooses the application list and the title: 1 uses sellingPointsB, 2 and 4 use
     * sellingPointsA, 3 uses sellingPointsC; any other value leaves the list empty and no detail
     * can open.
     */
    public int companyType;
    /**
     * Tab 1 is the list, tabs 2 to 4 are the map; the value is written to the intent as
     * actualViewType so it survives recreation.
     */
    public int viewType;
    /**
     * Set from the tab (2 gives 1, 3 gives 2, 4 gives 4) and passed to map.a by applyMapType; tab
     * 1 leaves the previous value.
     */
    public int mapType;

    public cs map;

    public LatLng userLocation;
    public ClusterManager<MapMarkerItem> clusterManager;
    public CustomInfoWindowAdapter infoWindowAdapter;
    /**
     * Stays null until computeBounds runs, so setMapDefaultZoom does nothing before then.
     */
    public LatLngBounds bounds;

    // Set once the map is configured with the location permission granted
    public boolean mapReady = false;

    /**
     * One inflated view is reused for every info window; the last rendered item is kept so the
     * activity can reset it when the map is clicked.
     */
    public static class CustomInfoWindowAdapter implements cs.a {
        public final View contentView;
        public ot marker;
        public DirectoriesActivity activity;

        public CustomInfoWindowAdapter(DirectoriesActivity activity) {
            this.activity = activity;
            contentView = this.activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        /**
         * The view is filled even when c() returns null, but null is returned in that case instead
         * of the view.
         */
        @Override
        public View c(ot marker) {
            renderInfoWindow(marker, contentView);
            if (marker.c() == null) {
                return null;
            }
            return contentView;
        }

        /**
         * The previously rendered item gets a(1.0f) back before the new one gets a(0.6f), so only
         * the current item keeps 0.6; the title comes from c() and up to three lines from the
         * ;;-separated b(), skipping element 0, which holds the list index.
         */
        public final void renderInfoWindow(ot m, View view) {
            if (marker != null) {
                marker.a(1.0f);
            }
            m.a(0.6f);
            marker = m;
            ImageView badge = view.findViewById(R.id.badge);
            // Clear the badge
            badge.setImageResource(0);

            String title = m.c();
            TextView titleUi = view.findViewById(android.support.v4.R.id.title);
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            String snippet = m.b();
            TextView snippetLine1 = view.findViewById(R.id.snippetLine1);
            TextView snippetLine2 = view.findViewById(R.id.snippetLine2);
            TextView snippetLine3 = view.findViewById(R.id.snippetLine3);
            if (snippet != null && snippet.length() > 1) {
                // Snippet format is "index;;address;;postal code and city;;country"
				String[] snippetSplit = snippet.split(";;");
				if (snippetSplit.length > 3) {
                    snippetLine1.setText(snippetSplit[1]);
					snippetLine2.setText(snippetSplit[2]);
					snippetLine3.setText(snippetSplit[3]);
				} else if (snippetSplit.length > 2) {
                    snippetLine1.setText(snippetSplit[1]);
                    snippetLine2.setText(snippetSplit[2]);
                    snippetLine3.setText("");
                } else {
                    snippetLine1.setText(snippetSplit[1]);
                    snippetLine2.setText("");
                    snippetLine3.setText("");
                }
            } else {
                snippetLine1.setText("");
                snippetLine2.setText("");
                snippetLine3.setText("");
            }


        }

        @Override
        public View d(ot marker) {
            return null;
        }
    }

    /**
     * Called when the map is ready.
     */
    @Override
    public void a(cs map) {
        this.map = map;

        enableMyLocation();
    }

    @Override
    public void g() {
        setMapDefaultZoom(null);
    }

    /**
     * Calls made before mapReady are ignored. enableMyLocation and changeViewType call this only
     * once the map is ready.
     */
    public final void applyMapType() {
        if (mapReady) {
            map.a(mapType);
        }
    }

    /**
     * The cluster manager must exist before computeBounds, which adds every item to it, and
     * userLocation must already be set by enableMyLocation because both this first camera call and
     * the bounds use it.
     */
    public final void setupClusterManager() {
        map.b(bs.a(userLocation, 10.0F));

        clusterManager = new ClusterManager<>(this, map);
        MapMarkerRenderer renderer = new MapMarkerRenderer(this, map, clusterManager);
        clusterManager.setRenderer(renderer);
        map.a((cs.b) clusterManager);
        map.a((cs.f) clusterManager);

        // Add the items to the cluster and compute the map boundaries
        computeBounds();
    }

    /**
     * The View argument is never read; g() passes null.
     */
    public void setMapDefaultZoom(View v) {
        // Change the map zoom to display all the markers
        if (map != null && bounds != null) {
            map.a(bs.a(bounds, 100));
        }
    }

    /**
     * userLocation is always included, so builder.build() has at least one point even when the
     * selected list is empty.
     */
    public final void computeBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(userLocation);

        // Add the markers to the requested cluster manager
        int builderSize = 0;
        List<SellingPoint> sellingPoints = new ArrayList<>();
        // Same type-to-list mapping as openCompanyDetails, so the index stored in each snippet
        // selects the same entry there.
        if (companyType == 1) {
            sellingPoints = ColorcatchApplication.getInstance().sellingPointsB;
        } else if (companyType == 2) {
            sellingPoints = ColorcatchApplication.getInstance().sellingPointsA;
        } else if (companyType == 3) {
            sellingPoints = ColorcatchApplication.getInstance().sellingPointsC;
        } else if (companyType == 4) {
            // It's the list of painting company
            sellingPoints = ColorcatchApplication.getInstance().sellingPointsA;
        }
        for (int i=0; i<sellingPoints.size(); i++) {
            // Add cluster items (markers) to the cluster manager.
            SellingPoint sp = sellingPoints.get(i);

            MapMarkerItem newItem = new MapMarkerItem(sp.coordinateLat, sp.coordinateLong);

            newItem.setTitleAndSnippet(sp.getDisplayName(),
                    sellingPoints.indexOf(sp) + ";;" + sp.getAddressSummary());
            clusterManager.a(newItem);

            // The bounds keep the 10 first points, and up to the 20th only those closer than 50
            if ((i < 10) || (sp.locationDistance != 0 && sp.locationDistance < 50 && i<20)) {
                String temp = "Location distance = " + sp.locationDistance + " for location " + sp.getFormattedAddress();
                builder.include(new LatLng(sp.coordinateLat, sp.coordinateLong));
                builderSize+=1;
            }
        }

        String temp = "builderSize = " + builderSize;

        bounds = builder.build();

    }

    /**
     * Opens the company details when an info window is clicked.
     */
    @Override
    public void a(ot marker) {
        String temp = "onInfoWindowCLick " + marker.b();

        int selectedPosition = -1000;
        String[] markerSplit = marker.b().split(";;");
        try {
            selectedPosition = Integer.parseInt(markerSplit[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (selectedPosition != -1000) {
            openCompanyDetails(selectedPosition);
        }
    }

    /**
     * Closes the info window when the map is clicked.
     */
    @Override
    public void a(LatLng latLng) {
        if (infoWindowAdapter.marker != null) {
            infoWindowAdapter.marker.a(1.0f);
            infoWindowAdapter.marker.d();
        }
    }

    /**
     * position must be a valid index into the list chosen by companyType; types outside 1 to 4
     * leave sp null and nothing is started.
     */
    public void openCompanyDetails(int position) {
        SellingPoint sp = null;
        if (companyType == 1) {
            sp = ColorcatchApplication.getInstance().sellingPointsB.get(position);
        } else if (companyType == 2) {
            sp = ColorcatchApplication.getInstance().sellingPointsA.get(position);
        } else if (companyType == 3) {
            sp = ColorcatchApplication.getInstance().sellingPointsC.get(position);
        } else if (companyType == 4) {
            // It's the list of painting company
            sp = ColorcatchApplication.getInstance().sellingPointsA.get(position);
        }
        if (sp != null) {
            // Starts a new Intent to display the company
            Intent intent = new Intent(this, CompanyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("companyType", companyType);
            // SellingPoint implements Serializable, which lets it go into the bundle whole.
            bundle.putSerializable("company", sp);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    //region *** BaseActivity ***

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.directories);

        // Without a stored location the activity finishes at once; enableMyLocation later builds
        // userLocation from this same location.
        if (ColorcatchApplication.getInstance().location != null) {
            companyType = getIntent().getIntExtra("companyType", 1);

            String temp = "CompanyType is : " + companyType;

            TextView companyTypeTextView = findViewById(R.id.companyTypeTextView);
            if (companyType == 1) {
                companyTypeTextView.setText(getString(R.string.directories_retail_stores));
            } else if (companyType == 2) {
                companyTypeTextView.setText(getString(R.string.directories_painting_companies));
            } else if (companyType == 3) {
                companyTypeTextView.setText(getResources().getString(R.string.directories_architects));
            } else if (companyType == 4) {
                companyTypeTextView.setText(getResources().getString(R.string.directories_distributors));
            }
            findViewById(R.id.returnButton).setOnClickListener(view -> finish());
            findViewById(R.id.segment0).setOnClickListener(view -> changeViewType(1));
            findViewById(R.id.segment1).setOnClickListener(view -> changeViewType(2));
            findViewById(R.id.segment2).setOnClickListener(view -> changeViewType(3));
            findViewById(R.id.segment3).setOnClickListener(view -> changeViewType(4));

            // Preload the view to list companies
            listView = ((ViewStub) findViewById(R.id.viewCompaniesByList)).inflate();
            // A saved actualViewType other than 1 wins; otherwise an explicit viewType extra is
            // applied once and then overwritten with -1000 so later reads of this intent fall back
            // to actualViewType.
            viewType = getIntent().getIntExtra("actualViewType", 1);
            if ((viewType == 1) && getIntent().getIntExtra("viewType", -1000) != -1000) {
                viewType = getIntent().getIntExtra("viewType", -1000);
                getIntent().putExtra("viewType", -1000);
            }
            CompaniesListView listView1 = listView.findViewById(R.id.listViewCompanies);
            listView1.setCompanyType(companyType);
            // User defined ListView item action
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Starts a new Intent to display the company
                    openCompanyDetails(position);
                }
            });
            // Must come after the list view is inflated, since changeViewType sets its visibility.
            changeViewType(viewType);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 5432 matches the request made in enableMyLocation; a grant reruns enableMyLocation,
        // while a denial leaves mapReady false.
        if (requestCode != 5432) {
            return;
        }

        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current view type, to restore it when the activity is recreated
        getIntent().putExtra("actualViewType", viewType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //endregion

    //region *** Location ***

    public final void enableMyLocation() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        // Check the location permission
        if (ContextCompat.checkSelfPermission(DirectoriesActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            String temp = "isMapReady:" + mapReady;
            mapReady = false;
            ActivityCompat.requestPermissions(DirectoriesActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    5432);
        } else {
            String temp = "isMapReady:" + mapReady;
            mapReady = true;

            map.a(false);
            applyMapType();

            // Set the map callbacks
            map.a((cs.c) this);
            map.a((cs.d) this);
            map.a((cs.e) this);

            // Disable some map UI settings
            hs mapSettings = map.c();
            mapSettings.b(false);
            mapSettings.a(false);
            mapSettings.c(false);

            // Set before setupClusterManager, which reads it for the camera and the bounds.
            userLocation = new LatLng(app.location.getLatitude(), app.location.getLongitude());

            // Add a marker on the user location
            map.a(new MarkerOptions()
                    .position(userLocation)
                    .icon(nt.a(R.drawable.ic_map_pin_blue))
                    .a(0.2f, 1.0f));

            // Set the map popup info
            if (infoWindowAdapter == null) {
                infoWindowAdapter = new CustomInfoWindowAdapter(this);
            }
            map.a(infoWindowAdapter);

            // Create and associate the clusterManager
            setupClusterManager();
        }
    }

    //endregion

    //region *** View type ***

    public final void changeViewType(int tab) {
        String temp = "changeViewType " + tab;

        // Lazy loading, only the listView is preloaded in onCreate
        if (tab != 1) {
            if (mapView == null) {
                ViewStub stub = findViewById(R.id.viewCompaniesByMap);
                mapView = stub.inflate();
            }
        }
        listView.setVisibility(tab == 1 ? View.VISIBLE : View.INVISIBLE);
        if (mapView != null) {
            temp = "We set the mapViewInflated " + (tab == 1 ? "invisible" : "visible");
            mapView.setVisibility(tab == 1 ? View.INVISIBLE : View.VISIBLE);
        }

        // Set the map mapType
        if (tab == 1) {
        }
        else if (tab == 2) {
            mapType = 1;
        }
        else if (tab == 3) {
            mapType = 2;
        }
        else if (tab == 4) {
            mapType = 4;
        }

        // The first visit to a map tab before the map is ready requests the map; once it is ready
        // only the map type changes, and tab 1 touches nothing on the map.
        if (!mapReady && (tab != 1)) {
            // Check that Google Play services are available before loading the map
            int result = w9.a().b(getApplicationContext());

            if (result == ConnectionResult.SUCCESS) {
                // Load the map
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mapFragment);
                mapFragment.getMapAsync(this);
            } else {
                // Shown when the availability check gives anything other than
                // ConnectionResult.SUCCESS; 1290 is passed with the result.
                Dialog alert = w9.a().a(this, 1290, result);
                alert.show();
            }
        } else if (mapReady && (tab != 1)) {
            applyMapType();
        }

        updateSegmentButtons(tab);

        // Stored last, after the views and map state already follow the new tab.
        viewType = tab;
    }

    /**
     * Exactly one of the four buttons is selected for tab values 1 to 4; text colours change only
     * when tint_tab_icon is true.
     */
    public final void updateSegmentButtons(int tab) {
        int colorNormal = ColorMath.getColor(R.color.segment_text_unselected_color);
        int colorSelected = ColorMath.getColor(R.color.segment_text_selected_color);

        Button segment0 = findViewById(R.id.segment0);
        Button segment1 = findViewById(R.id.segment1);
        Button segment2 = findViewById(R.id.segment2);
        Button segment3 = findViewById(R.id.segment3);
        segment0.setSelected(tab == 1);
        segment1.setSelected(tab == 2);
        segment2.setSelected(tab == 3);
        segment3.setSelected(tab == 4);
        if (getResources().getBoolean(R.bool.tint_tab_icon)) {
            segment0.setTextColor(tab == 1 ? colorSelected : colorNormal);
            segment1.setTextColor(tab == 2 ? colorSelected : colorNormal);
            segment2.setTextColor(tab == 3 ? colorSelected : colorNormal);
            segment3.setTextColor(tab == 4 ? colorSelected : colorNormal);
        }
    }

    //endregion
}
