// Stand-in for the Baidu map SDK 1.x MKLine (search-server replacement): one ride of a transit plan: the line, where to get on and off, the
// number of stops travelled and the stops' points.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKLine {
	private final String mTitle;
	private final MKPoiInfo mGetOn;
	private final MKPoiInfo mGetOff;
	final List<GeoPoint> mPoints = new ArrayList<>();

	MKLine(String title, MKPoiInfo getOn, MKPoiInfo getOff) {
		mTitle = title;
		mGetOn = getOn;
		mGetOff = getOff;
	}

	public String getTitle() { return mTitle; }

	public int getNumViaStops() { return mPoints.size() - 1; }

	public MKPoiInfo getGetOnStop() { return mGetOn; }

	public MKPoiInfo getGetOffStop() { return mGetOff; }
}
