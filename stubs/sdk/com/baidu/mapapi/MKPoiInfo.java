// Stand-in for the Baidu map SDK 1.x MKPoiInfo (search-server replacement): a found line (ePoiType 2, with uid) or stop (ePoiType 1, with
// point and, as address, its lines joined by ";").
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String uid;
	public String address;
	public int ePoiType;
	public GeoPoint pt;
}
