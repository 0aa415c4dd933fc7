/*
 * Stand-in for Baidu's location SDK (not the real SDK): receives the positions a LocationClient finds.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
