// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the listener
// type that LocationClient hands each location result to, on the main thread.
package com.baidu.location;

/** Receives the results of a {@link LocationClient}. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
