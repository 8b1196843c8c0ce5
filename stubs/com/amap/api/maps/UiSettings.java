// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: the
// map's controls, which it does not draw.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }
}
