// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: a
// marker on the map.
package com.amap.api.maps.model;

public class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
    }
}
