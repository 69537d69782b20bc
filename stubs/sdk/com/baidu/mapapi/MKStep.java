// Stand-in for the Baidu map SDK 1.x MKStep (search-server replacement): one stop of a bus route, its name and point.
package com.baidu.mapapi;

public class MKStep {
	private final String mContent;
	private final GeoPoint mPoint;

	MKStep(String content, GeoPoint point) {
		mContent = content;
		mPoint = point;
	}

	public String getContent() { return mContent; }

	public GeoPoint getPoint() { return mPoint; }
}
