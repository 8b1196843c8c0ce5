// Stand-in for AMap's 3D map SDK (its renderer is native only): map points to screen pixels, in
// the web Mercator projection of the map's camera.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        return new Point((int) Math.round(view.getWidth() / 2.0 + (x(point) - x(camera.target)) * scale),
                (int) Math.round(view.getHeight() / 2.0 + (y(point) - y(camera.target)) * scale));
    }

    /** The point that is the given pixel distance from the camera's target. */
    LatLng fromOffset(double dx, double dy) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double x = x(camera.target) + dx / scale;
        double y = y(camera.target) + dy / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
