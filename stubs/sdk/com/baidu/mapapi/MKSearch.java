// Stand-in for the Baidu map SDK 1.x MKSearch (search-server replacement): answers from the lines-and-stops
// file /lines.json (stubs/data), read once; results reach the listener later, posted to the main looper,
// and only if the manager given to init is still started then.
// lines.json: {"city": "沈阳", "stops": [{"name": "沈阳站", "lat": 41794200, "lng": 123394800} (degrees x 1E6), ...],
// "lines": [{"name": "10路", "uid": "...", "first": "05:30", "last": "22:00", "stops": ["沈阳站", ...] (names in order)}, ...]}
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKSearch {
	private static final int ERROR_NOT_FOUND = 100;
	private static final int TYPE_POI = 0;

	private static String sCity;
	private static List<Stop> sStops;
	private static List<Line> sLines;

	private MKSearchListener mListener;
	private BMapManager mManager;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		mManager = manager;
		return true;
	}

	/** Lines whose name holds the key (ePoiType 2), then stops whose name holds it (ePoiType 1). */
	public int poiSearchInCity(String city, String key) {
		load();
		MKPoiResult result = new MKPoiResult();
		if (sCity.equals(city)) {
			for (Line line : sLines) {
				if (line.name.contains(key)) {
					MKPoiInfo info = new MKPoiInfo();
					info.name = line.name;
					info.uid = line.uid;
					info.ePoiType = 2;
					result.getAllPoi().add(info);
				}
			}
			for (Stop stop : sStops) {
				if (stop.name.contains(key)) {
					result.getAllPoi().add(stop.poi());
				}
			}
		}
		final MKSearchListener l = mListener;
		final boolean found = !result.getAllPoi().isEmpty();
		post(() -> l.onGetPoiResult(found ? result : null, TYPE_POI, found ? 0 : ERROR_NOT_FOUND));
		return 0;
	}

	/** The stops within the radius (metres), nearest first; the key is not used, every stop is a bus POI. */
	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		load();
		MKPoiResult result = new MKPoiResult();
		List<Stop> near = new ArrayList<>();
		for (Stop stop : sStops) {
			if (metres(stop.lat, stop.lng, center.getLatitudeE6(), center.getLongitudeE6()) <= radius) {
				near.add(stop);
			}
		}
		near.sort(Comparator.comparingDouble(s -> metres(s.lat, s.lng, center.getLatitudeE6(), center.getLongitudeE6())));
		for (Stop stop : near) {
			result.getAllPoi().add(stop.poi());
		}
		final MKSearchListener l = mListener;
		final boolean found = !near.isEmpty();
		post(() -> l.onGetPoiResult(found ? result : null, TYPE_POI, found ? 0 : ERROR_NOT_FOUND));
		return 0;
	}

	/** The line with this uid: name, first and last bus, its stops as the route's steps. */
	public int busLineSearch(String city, String uid) {
		load();
		MKBusLineResult result = null;
		for (Line line : sLines) {
			if (sCity.equals(city) && line.uid.equals(uid)) {
				result = new MKBusLineResult(line.name, line.first, line.last);
				for (Stop stop : line.stops) {
					result.getBusRoute().mSteps.add(new MKStep(stop.name, stop.point()));
				}
			}
		}
		final MKSearchListener l = mListener;
		final MKBusLineResult r = result;
		post(() -> l.onGetBusDetailResult(r, r != null ? 0 : ERROR_NOT_FOUND));
		return 0;
	}

	/** The street of a point is the name of the nearest stop. */
	public int reverseGeocode(GeoPoint point) {
		load();
		Stop stop = nearest(point);
		MKAddrInfo result = new MKAddrInfo();
		if (stop != null) {
			result.addressComponents.street = stop.name;
		}
		final MKSearchListener l = mListener;
		post(() -> l.onGetAddrResult(stop != null ? result : null, stop != null ? 0 : ERROR_NOT_FOUND));
		return 0;
	}

	/**
	 * Plans from the start stop to the end stop (a node is the stop of its name, else the stop nearest its pt):
	 * every line through both, else one change at a stop two lines share (the shortest change per pair of
	 * lines); shortest first. Lines run both ways.
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		load();
		Stop from = match(start), to = match(end);
		MKTransitRouteResult result = new MKTransitRouteResult();
		if (sCity.equals(city) && from != null && to != null && from != to) {
			for (Line line : sLines) {
				if (line.stops.contains(from) && line.stops.contains(to)) {
					result.mPlans.add(plan(ride(line, from, to)));
				}
			}
			if (result.mPlans.isEmpty()) {
				addChanges(from, to, result);
			}
			result.mPlans.sort(Comparator.comparingInt(MKTransitRoutePlan::getDistance));
		}
		final MKSearchListener l = mListener;
		final boolean found = !result.mPlans.isEmpty();
		post(() -> l.onGetTransitRouteResult(found ? result : null, found ? 0 : ERROR_NOT_FOUND));
		return 0;
	}

	/** For each pair of lines from the start and to the end, the shortest plan changing at a stop both serve. */
	private static void addChanges(Stop from, Stop to, MKTransitRouteResult result) {
		for (Line a : sLines) {
			for (Line b : sLines) {
				if (a == b || !a.stops.contains(from) || !b.stops.contains(to)) {
					continue;
				}
				MKTransitRoutePlan best = null;
				for (Stop change : a.stops) {
					if (change != from && change != to && b.stops.contains(change)) {
						MKTransitRoutePlan p = plan(ride(a, from, change), ride(b, change, to));
						if (best == null || p.mDistance < best.mDistance) {
							best = p;
						}
					}
				}
				if (best != null) {
					result.mPlans.add(best);
				}
			}
		}
	}

	private void post(Runnable r) {
		final BMapManager manager = mManager;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (manager.isStarted()) {
				r.run();
			}
		});
	}

	private static Stop match(MKPlanNode node) {
		if (node == null) {
			return null;
		}
		for (Stop stop : sStops) {
			if (stop.name.equals(node.name)) {
				return stop;
			}
		}
		return node.pt != null ? nearest(node.pt) : null;
	}

	private static Stop nearest(GeoPoint pt) {
		Stop best = null;
		double bestDist = 0;
		for (Stop stop : sStops) {
			double d = metres(stop.lat, stop.lng, pt.getLatitudeE6(), pt.getLongitudeE6());
			if (best == null || d < bestDist) {
				best = stop;
				bestDist = d;
			}
		}
		return best;
	}

	/** The ride on a line from one of its stops to another, either way along it. */
	private static MKLine ride(Line line, Stop from, Stop to) {
		MKLine ride = new MKLine(line.name, from.poi(), to.poi());
		int i = line.stops.indexOf(from), j = line.stops.indexOf(to), step = i < j ? 1 : -1;
		for (int k = i; k != j + step; k += step) {
			ride.mPoints.add(line.stops.get(k).point());
		}
		return ride;
	}

	private static MKTransitRoutePlan plan(MKLine... rides) {
		MKTransitRoutePlan plan = new MKTransitRoutePlan();
		double distance = 0;
		for (MKLine ride : rides) {
			plan.mLines.add(ride);
			for (int k = 1; k < ride.mPoints.size(); k++) {
				GeoPoint a = ride.mPoints.get(k - 1), b = ride.mPoints.get(k);
				distance += metres(a.getLatitudeE6(), a.getLongitudeE6(), b.getLatitudeE6(), b.getLongitudeE6());
			}
		}
		plan.mDistance = (int) Math.round(distance);
		return plan;
	}

	/** Great-circle distance in metres between two points in degrees x 1E6. */
	private static double metres(int lat1, int lng1, int lat2, int lng2) {
		double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
		double dp = p2 - p1, dl = Math.toRadians((lng2 - lng1) / 1e6);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized void load() {
		if (sLines != null) {
			return;
		}
		try (InputStream in = MKSearch.class.getResourceAsStream("/lines.json")) {
			JSONObject root = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<Stop> stops = new ArrayList<>();
			Map<String, Stop> byName = new HashMap<>();
			JSONArray a = root.getJSONArray("stops");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Stop stop = new Stop(o.getString("name"), o.getInt("lat"), o.getInt("lng"));
				stops.add(stop);
				byName.put(stop.name, stop);
			}
			List<Line> lines = new ArrayList<>();
			a = root.getJSONArray("lines");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Line line = new Line(o.getString("name"), o.getString("uid"), o.getString("first"), o.getString("last"));
				JSONArray names = o.getJSONArray("stops");
				for (int k = 0; k < names.length(); k++) {
					Stop stop = byName.get(names.getString(k));
					line.stops.add(stop);
					stop.lines.add(line.name);
				}
				lines.add(line);
			}
			sCity = root.getString("city");
			sStops = stops;
			sLines = lines;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /lines.json", e);
		}
	}

	private static final class Stop {
		final String name;
		final int lat, lng;
		final List<String> lines = new ArrayList<>();

		Stop(String name, int lat, int lng) {
			this.name = name;
			this.lat = lat;
			this.lng = lng;
		}

		GeoPoint point() {
			return new GeoPoint(lat, lng);
		}

		MKPoiInfo poi() {
			MKPoiInfo info = new MKPoiInfo();
			info.name = name;
			info.ePoiType = 1;
			info.pt = point();
			info.address = String.join(";", lines);
			return info;
		}
	}

	private static final class Line {
		final String name, uid, first, last;
		final List<Stop> stops = new ArrayList<>();

		Line(String name, String uid, String first, String last) {
			this.name = name;
			this.uid = uid;
			this.first = first;
			this.last = last;
		}
	}
}
