// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: a
// camera move.
package com.amap.api.maps;

public class CameraUpdate {
}
