// Stand-in for the Baidu map SDK 1.x RouteOverlay (plain stand-in for the renderer): draws a bus route as a
// polyline through its stops.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mRoute == null || shadow) {
			return;
		}
		List<GeoPoint> points = new ArrayList<>();
		for (MKStep step : mRoute.mSteps) {
			points.add(step.getPoint());
		}
		drawPath(canvas, mapView, points, 0xCC2F6FD6);
	}

	/** A polyline through the points, with a dot at each. */
	static void drawPath(Canvas canvas, MapView mapView, List<GeoPoint> points, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(6);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < points.size(); i++) {
			mapView.getProjection().toPixels(points.get(i), p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		for (GeoPoint point : points) {
			mapView.getProjection().toPixels(point, p);
			canvas.drawCircle(p.x, p.y, 6, paint);
		}
	}
}
