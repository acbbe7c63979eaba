// Stand-in for the Baidu map SDK's overlay base class (com.baidu.mapapi.map.Overlay): a layer
// held by a MapView; nothing is drawn.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
