/* Stand-in for the Baidu location SDK's listener: gets each location that LocationClient hands out. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
