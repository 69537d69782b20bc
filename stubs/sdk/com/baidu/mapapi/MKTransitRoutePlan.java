// Stand-in for the Baidu map SDK 1.x MKTransitRoutePlan (search-server replacement): the rides of one plan and its distance in metres.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan {
	final List<MKLine> mLines = new ArrayList<>();
	int mDistance;

	public int getNumLines() { return mLines.size(); }

	public MKLine getLine(int index) { return mLines.get(index); }

	public int getDistance() { return mDistance; }

	/** Where the first ride starts. */
	public GeoPoint getStart() { return mLines.get(0).getGetOnStop().pt; }
}
