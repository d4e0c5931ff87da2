// Stand-in for the Google Maps SDK, which can't be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /** Hues in degrees on the colour wheel. */
    public static final float HUE_GREEN = 120;
    public static final float HUE_BLUE = 240;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(Float.NaN, resourceId);
    }
}
