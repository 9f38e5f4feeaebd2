// Stand-in for the Baidu location SDK: receives the fix that LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
