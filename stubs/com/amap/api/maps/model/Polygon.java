// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose renderer is native-only: a
// polygon on the map.
package com.amap.api.maps.model;

public class Polygon {
}
