// Stand-in for the Baidu map SDK 1.x MKWalkingRouteResult (search-server replacement): only named by the listener; no search gives one.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
