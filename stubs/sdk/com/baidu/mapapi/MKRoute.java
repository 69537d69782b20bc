// Stand-in for the Baidu map SDK 1.x MKRoute (search-server replacement): a bus route as its stops in order.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	final List<MKStep> mSteps = new ArrayList<>();

	public int getNumSteps() { return mSteps.size(); }
}
