// Stand-in for AMap's 3D map SDK (its renderer is native only): the texture-backed map view, which
// here is the same empty view as MapView.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
