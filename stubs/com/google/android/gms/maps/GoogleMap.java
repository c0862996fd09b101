/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps is not served): holds the markers, the
 * camera position and the listeners of one MapView; MapView draws them and reports taps and drags
 * to the listeners as the real map does.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed; otherwise the map centres on the marker and opens its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** The whole world in view, as a new real map starts. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable redraw;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(Runnable redraw) {
        this.redraw = redraw;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /** The stand-in has no animation: the camera is at the new position at once. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getPosition();
        redraw.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    void moveCameraTo(CameraPosition position) {
        cameraPosition = position;
        redraw.run();
    }

    OnMarkerClickListener getMarkerClickListener() {
        return markerClickListener;
    }

    OnMarkerDragListener getMarkerDragListener() {
        return markerDragListener;
    }

    OnMapClickListener getMapClickListener() {
        return mapClickListener;
    }
}
