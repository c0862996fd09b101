/*
 * Shows one fixed location on an embedded Google MapView: a marker at the given latitude and
 * longitude with the camera animated to it. The coordinates travel in the fragment's arguments and
 * are read in onCreateView before the async map callback uses them. The fragment forwards its
 * lifecycle events to the MapView, which needs them to render and free resources. The close button
 * pops the back stack, and the adjust link only shows a toast.
 */
package com.teltefen.sultancenter.fragment.address;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.base_class.BaseFragment;

import java.util.Objects;

public class MapFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Needs onCreate, onResume, onPause, onDestroy and onLowMemory forwarded from the fragment;
     * the overrides below do this.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs.
     */
    private GoogleMap googleMap;
    private Button closeButton;
    private TextView adjustMarkerLink;
    /**
     * Read from the arguments, which the system keeps when it re-creates the fragment with the
     * empty constructor; 0.0 when none were given.
     */
    private double latitude;
    private double longitude;

    /**
     * Stores the coordinates in the arguments bundle instead of the fields, so they are still
     * there when the system rebuilds the fragment through the empty constructor.
     */
    public MapFragment(double latitude, double longitude) {

        Bundle arguments = new Bundle();
        arguments.putDouble("latitude", latitude);
        arguments.putDouble("longitude", longitude);
        setArguments(arguments);
    }

    public MapFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*Enable Toolbar*/
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.menuButton.setVisibility(View.VISIBLE);
        MainActivity.headerIcons.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.updateToolbar();
        View view = inflater.inflate(R.layout.fragment_account_map,container,false);
        // Without arguments the coordinates stay 0.0, so the marker lands at latitude 0, longitude
        // 0.
        if (getArguments() != null) {
            latitude = getArguments().getDouble("latitude");
            longitude = getArguments().getDouble("longitude");
        }
        bindViews(view);
        // The saved state goes to the MapView so it can restore itself. onResume is called at once
        // so the map starts, and it is forwarded again from the fragment's onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // A failure to initialise is only printed, and setup carries on to getMapAsync.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback runs later, once the map is ready, and reads the latitude and longitude
        // fields as they are at that time.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {

                try {
                    googleMap = mMap;

                    // latitude and longitude
                    LatLng latLngOfMarker = new LatLng(latitude, longitude);

                    googleMap.addMarker(new MarkerOptions()
                            .position(latLngOfMarker)
                            .title(getActivity().getResources().getString(R.string.you_are_here)));

                    // camera position centred on the marker
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLngOfMarker).zoom(17).build();

                    // Animate the camera to the marker position
                    googleMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));

                      /*
                       * Disabling marker dragging.
                       */
                    googleMap
                            .setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                                // Set when a drag begins. Every drag step and the drag end put the
                                // marker back here, so a drag never moves it.
                                private LatLng dragStartPosition = null;

                                @Override
                                public void onMarkerDragStart(Marker marker) {

                                    dragStartPosition = marker.getPosition();
                                }

                                @Override
                                public void onMarkerDragEnd(Marker marker) {

                                    marker.setPosition(dragStartPosition);
                                }

                                @Override
                                public void onMarkerDrag(Marker marker) {

                                    marker.setPosition(dragStartPosition);
                                }
                            });

                      /*
                       * Toggling the info window on marker click.
                       */
                    googleMap
                            .setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                                // The marker whose info window this listener last opened. A second
                                // tap on the same marker closes the window and clears it.
                                Marker selectedMarker;

                                @Override
                                public boolean onMarkerClick(Marker marker) {

                                    if (marker.equals(selectedMarker)) {
                                        marker.hideInfoWindow();
                                        selectedMarker = null;
                                    } else {
                                        marker.showInfoWindow();
                                        selectedMarker = marker;
                                    }

                                    // Returning true marks the click as handled, so the map's
                                    // default click action is skipped and this toggle alone
                                    // decides the info window.
                                    return true;
                                }
                            });
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            }
        });




        return view;
    }

    /**
     * Listeners are attached here because bindViews in onCreateView has already found both views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        closeButton.setOnClickListener(this);
        adjustMarkerLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.close_map_btn:
                // Throws if the fragment is no longer attached to an activity.
                FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
                break;

            case R.id.link_to_adjust_marker:

                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.link_to_adjust_marker),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Must run before mapView is used in onCreateView, since it sets mapView, closeButton and
     * adjustMarkerLink.
     */
    private void bindViews(View view) {
        mapView = view.findViewById(R.id.map_view_layout);
        closeButton = view.findViewById(R.id.close_map_btn);
        adjustMarkerLink = view.findViewById(R.id.link_to_adjust_marker);

        Typeface typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        closeButton.setTypeface(typeface);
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
