// Stand-in for the Google Maps SDK, which can't be had here: a marker on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final List<Marker> map;

    /**
     * Copies the options, so that a later change to them doesn't move the marker. map holds the
     * markers of the map it is on.
     */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
