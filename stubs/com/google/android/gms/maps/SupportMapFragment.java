package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.cs;
import unnamed.es;

/**
 * Stand-in for Google Maps' SupportMapFragment (the maps library and its renderer are not rebuilt
 * here): a fragment whose view is the stand-in MapView. getMapAsync hands its map (unnamed.cs) to
 * the callback on the main thread, once the view exists.
 */
public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<es> waiting = new ArrayList<>();
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        for (es callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    public void getMapAsync(es callback) {
        if (mapView != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final es callback) {
        final cs map = mapView.map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(map);
            }
        });
    }
}
