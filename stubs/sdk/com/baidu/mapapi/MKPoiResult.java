// Stand-in for the Baidu map SDK 1.x MKPoiResult (search-server replacement): the POIs a search found.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois = new ArrayList<>();

	public ArrayList<MKPoiInfo> getAllPoi() { return mPois; }
}
