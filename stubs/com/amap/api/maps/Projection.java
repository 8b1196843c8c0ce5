// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: with no
// drawn map, every place is at the view's origin.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    public Point toScreenLocation(LatLng latLng) {
        return new Point();
    }
}
