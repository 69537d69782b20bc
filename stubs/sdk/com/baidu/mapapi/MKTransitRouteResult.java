// Stand-in for the Baidu map SDK 1.x MKTransitRouteResult (search-server replacement): the plans of a transit search, shortest first.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRouteResult {
	final List<MKTransitRoutePlan> mPlans = new ArrayList<>();

	public int getNumPlan() { return mPlans.size(); }

	public MKTransitRoutePlan getPlan(int index) { return mPlans.get(index); }
}
