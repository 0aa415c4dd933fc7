/*
 * Stand-in for Baidu's map SDK (not the real SDK): what may be laid over the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
