/*
 * Shows one marker, labelled with the you_are_here string, at coordinates passed to the
 * constructor, and animates the camera to it at zoom 14. The MapView is created in onCreateView,
 * and the fragment passes its resume, pause, destroy and low-memory calls on to it. The map itself
 * arrives later through getMapAsync, where the marker and both listeners are attached. The close
 * button removes the fragment.
 */
package com.teltefen.sultancenter.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.base_class.BaseFragment;

import java.util.Objects;

public class LocationMapFragment extends BaseFragment implements View.OnClickListener {

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Static, so the coordinates are shared by all instances and are still present when the system
     * re-creates the fragment through the empty constructor; each two-argument construction
     * overwrites them.
     */
    private static double latitude, longitude;
    private Button closeButton;

    public LocationMapFragment() {
        // Required empty public constructor
    }

    /**
     * Takes longitude before latitude, the reverse of the order LatLng uses.
     */
    public LocationMapFragment(double longitude1, double latitude1) {

        longitude = longitude1;

        latitude = latitude1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location_map, container, false);

        initViews(view);

        // MapView needs onCreate with the saved state before getMapAsync; calling onResume here
        // starts it without waiting for the fragment's own onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {

            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {

            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // For dropping a marker at a point on the Map
                LatLng sydney = new LatLng(latitude, longitude);
                googleMap.addMarker(new MarkerOptions().position(sydney).title(Objects.requireNonNull(getActivity()).getResources().getString(R.string.you_are_here)));

                // For zooming automatically to the location of the marker
                CameraPosition cameraPosition = new CameraPosition.Builder().target(sydney).zoom(14).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // Keeps the marker at its original position while it is dragged
                googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    // Position captured at drag start; both drag callbacks put the marker back
                    // there, so dragging never moves it.
                    LatLng dragPosition = null;

                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        dragPosition = marker.getPosition();
                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        marker.setPosition(dragPosition);
                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {
                        marker.setPosition(dragPosition);
                    }
                });

                // Toggles the info window on repeated clicks of the same marker
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    // Last marker whose info window this listener opened, or null once it has been
                    // closed again.
                    Marker mLastSpielMarker;

                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        if (marker.equals(mLastSpielMarker)) {
                            marker.hideInfoWindow();
                            mLastSpielMarker = null;
                        } else {
                            marker.showInfoWindow();
                            mLastSpielMarker = marker;
                        }

                        // Returning true consumes the click, so the map's default click handling
                        // does not run and the toggle above alone decides the info window.
                        return true;
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point onCreateView has run initViews, so closeButton is assigned.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_map_btn:
                removeFragment(this);
                break;
        }
    }

    private void initViews(View view) {

        mapView = view.findViewById(R.id.map_view_layout);

        closeButton = view.findViewById(R.id.close_map_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
