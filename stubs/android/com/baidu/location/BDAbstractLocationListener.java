// Stand-in for the Baidu location SDK's BDAbstractLocationListener (not served by any registry).
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** Called on the main thread with each location fix. */
    public abstract void onReceiveLocation(BDLocation location);
}
