// Stand-in for the Baidu map SDK 1.x MapView (plain stand-in for the renderer): a ViewGroup with a centre and
// a zoom level, which draws its overlays on a plain background, places child views at GeoPoints and passes
// touches (after the OnTouchListener, as any View does) and taps to the overlays, topmost first.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private float mDownX, mDownY;
	private boolean mTap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() { return mOverlays; }

	public MapController getController() { return mController; }

	public Projection getProjection() { return mProjection; }

	public int getZoomLevel() { return mZoom; }

	/** The stand-in shows no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ViewGroup.LayoutParams p = child.getLayoutParams();
			GeoPoint pt = p instanceof LayoutParams ? ((LayoutParams) p).mPoint : null;
			int align = p instanceof LayoutParams ? ((LayoutParams) p).mAlignment : LayoutParams.TOP_LEFT;
			Point a = pt == null ? new Point() : mProjection.toPixels(pt, null);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = a.x, y = a.y;
			switch (align & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL: x -= w / 2; break;
				case Gravity.RIGHT: x -= w; break;
			}
			switch (align & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL: y -= h / 2; break;
				case Gravity.BOTTOM: y -= h; break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEFEBE2);
		for (Overlay overlay : new ArrayList<>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = e.getX();
				mDownY = e.getY();
				mTap = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(e.getX() - mDownX) > slop || Math.abs(e.getY() - mDownY) > slop) {
					mTap = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mTap = false;
				break;
		}
		List<Overlay> overlays = new ArrayList<>(mOverlays);
		boolean handled = false;
		for (int i = overlays.size() - 1; i >= 0 && !handled; i--) {
			handled = overlays.get(i).onTouchEvent(e, this);
		}
		// a tap: down and up in place, released before a long press
		if (!handled && mTap && e.getActionMasked() == MotionEvent.ACTION_UP
				&& e.getEventTime() - e.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
			GeoPoint point = mProjection.fromPixels((int) e.getX(), (int) e.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	/** Places a child view at a GeoPoint (or at the top left when it is null), aligned by Gravity bits. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		final GeoPoint mPoint;
		final int mAlignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			mPoint = point;
			mAlignment = alignment;
		}
	}
}
