// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: a
// polygon's points and colours.
package com.amap.api.maps.model;

public class PolygonOptions {
    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }
}
