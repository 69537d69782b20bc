/*
 * Map overlay that tells long presses from taps and reports them to PlanTabMapActivity. Each touch
 * event updates the last x and y, times the press from down to up and feeds a GestureDetector that
 * calls this class's listener methods. onLongPress asks the activity to add a location overlay at
 * the last touch point, and onSingleTapUp asks it to hide the popup. draw remembers the map view
 * and installs a touch listener that flags two-finger gestures, which suppresses the long-press
 * action until the next down.
 */
package com.android.shenyangbus;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

public class LongClickOverlay extends Overlay implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {
    /**
     * Callback type held by the overlay; onLongPress checks that it is non-null before acting.
     */
    public interface ILogTouchCallback {
        void onLongTouch(GeoPoint point);
    }

    private MapView mMapView;
    private GestureDetector gestureScanner = new GestureDetector(this);
    private Projection mProjection;
    private ILogTouchCallback mLogTouchCallback;
    private Context mContext;
    /**
     * Screen coordinates of the most recent event seen by onTouchEvent; onLongPress uses these,
     * not the event it receives.
     */
    float x = 0, y = 0;
    protected boolean isLongPress = false; // 是否长按
    public static final int LONGPRESSINTERVAL = 1000; // 长按时间判断间隔

    private long time;
    private int zoom_level;
    private int pointer_count = 0; // 多点触摸数
    private boolean isScale = false; // 当前是否缩放操作中

    public LongClickOverlay(Context context, Projection projection,
                            ILogTouchCallback logTouchCallback) {
        mContext = context;
        mProjection = projection;
        mLogTouchCallback = logTouchCallback;
    }

    public LongClickOverlay(Context context, ILogTouchCallback logTouchCallback) {
        mContext = context;
        mLogTouchCallback = logTouchCallback;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        mMapView = mapView;
        if (mMapView != null) {
            // Runs on every draw and replaces the previous listener; returning false leaves the
            // event to the map, so this only records the pointer count.
            mMapView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pointer_count = event.getPointerCount();
                    if (pointer_count == 2) {
                        isScale = true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        x = e.getX();
        y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                time = System.currentTimeMillis();
                // A new press clears the long-press and scale flags and records the start time and
                // zoom level.
                isLongPress = false;
                if (mMapView != null) {
                    zoom_level = mMapView.getZoomLevel();
                } else {
                    zoom_level = 0;
                }
                isScale = false;
                break;
            case MotionEvent.ACTION_UP:
                long interval = System.currentTimeMillis() - time;
                // Must be strictly longer than 1000 ms: a press released after 1200 ms sets the
                // flag, one released after exactly 1000 ms does not.
                if (interval > LONGPRESSINTERVAL) {
                    isLongPress = true;
                }
                break;
            default:
                break;
        }
        // Every event goes to the gesture detector, whose own timing triggers onLongPress
        // independently of the 1000 ms check above.
        return gestureScanner.onTouchEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mLogTouchCallback != null && !isScale) {
            if (mContext instanceof PlanTabMapActivity) {
                ((PlanTabMapActivity) mContext).addLocationOverlay(x, y);
            }
        }
        // Reset after the detector's long press, though the ACTION_UP check can set it again for
        // the same press.
        isLongPress = false;

    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 点击之后隐藏气泡
        if (mContext instanceof PlanTabMapActivity) {
            ((PlanTabMapActivity) mContext).hidePopuView();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        // When the press lasted over 1000 ms the tap is consumed with true, so the base overlay
        // never handles it.
        if (!isLongPress) {
            return super.onTap(point, mapView);
        }
        return true;
    }

}
