// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: a
// marker's picture.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public void recycle() {
    }
}
