/*
 * Stand-in for Google Maps' Marker (play-services-maps is not served): a marker held by the map
 * view; changing it redraws the view. Its info window is the title drawn above the marker.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String title;
    private final boolean draggable;
    private boolean infoWindowShown;
    private final Runnable onChange;

    /** Made by GoogleMap.addMarker; onChange redraws the map view that holds the marker. */
    public Marker(MarkerOptions options, Runnable onChange) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position set on the MarkerOptions");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.draggable = options.isDraggable();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = latLng;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        // As on the real map, a marker without a title has no info window to show.
        if (title != null) {
            infoWindowShown = true;
            onChange.run();
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
