// Stand-in for the Google Maps SDK, which can't be had here: a marker's image, either the default
// pin in a hue or a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** NaN for a resource. */
    public final float hue;
    /** 0 for a default pin. */
    public final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
