// Stand-in for the Baidu map SDK 1.x MKBusLineResult (search-server replacement): a bus line's name, first and last bus and route.
package com.baidu.mapapi;

public class MKBusLineResult {
	private final String mName;
	private final String mStartTime;
	private final String mEndTime;
	private final MKRoute mRoute = new MKRoute();

	MKBusLineResult(String name, String startTime, String endTime) {
		mName = name;
		mStartTime = startTime;
		mEndTime = endTime;
	}

	public String getBusName() { return mName; }

	public String getStartTime() { return mStartTime; }

	public String getEndTime() { return mEndTime; }

	public MKRoute getBusRoute() { return mRoute; }

	public MKStep getStation(int index) { return mRoute.mSteps.get(index); }
}
