// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: the
// camera's target and zoom.
package com.amap.api.maps.model;

public class CameraPosition {
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    }
}
