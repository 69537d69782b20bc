// Stand-in for the Baidu map SDK 1.x MKPlanNode (search-server replacement): a transit search end, by stop name or by point.
package com.baidu.mapapi;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
