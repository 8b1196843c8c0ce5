// Stand-in for AMap's 3D map SDK (its renderer is native only): a marker to add.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Flat markers lie on the tilted map; this map is never tilted. */
    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    /** Which point of the picture sits on the position; nothing is drawn here. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
