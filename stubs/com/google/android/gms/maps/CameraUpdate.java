/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps is not served): the camera position a
 * GoogleMap moves to when the update is applied.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition getPosition() {
        return position;
    }
}
