/*
 * Follows a line search on the second tab from the typed query to the matching lines, the chosen
 * line's stops, and the route map, and then back to the search history. Each screen reaches the
 * next through next(), and idleUntil waits for work done off the main thread to reach the list
 * views. Other tests cover an empty query, which gives a toast, an unknown line, which gives an
 * alert, and a line detail that arrives after its screen was paused and resumed.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Line search from the second tab, line detail, the route on the map, and the history. */
public class LineJobTest extends JobTest {

    /**
     * Each call builds a fresh main screen, opens the line tab, fills in the query and presses the
     * right-hand top button. The 50 ms idle lets the click's posted work start.
     */
    private static SearchLineActivity search(String name) {
        SearchLineActivity line = tab(startMain(), R.id.imageView2);
        ((EditText) line.findViewById(R.id.search_line_edit)).setText(name);
        line.findViewById(R.id.top_view_right).performClick();
        idle(50);
        return line;
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void lineToStopsToMapAndHistory() {
        SearchLineActivity line = search("10");
        ListView list = (ListView) line.findViewById(R.id.search_line_list);
        // Three laid-out children means position 0 plus the two matching lines at positions 1 and
        // 2, which are read below through itemView's header-counting positions.
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("10路", text(itemView(list, 1).findViewById(R.id.line_item_name)));
        assertEquals("105路", text(itemView(list, 2).findViewById(R.id.line_item_name)));
        itemView(list, 1).performClick();

        LineResultActivity result = next(line);
        ListView stops = (ListView) result.findViewById(R.id.line_result_list);
        // More than three children must be laid out before itemView(stops, 3) can find a row on
        // screen.
        idleUntil(() -> stops.getChildCount() > 3);
        assertEquals("线路名称:10路", text(result.findViewById(R.id.line_result_linename)));
        assertEquals("始发时间:05:30", text(result.findViewById(R.id.line_result_time_start)));
        assertEquals("末班时间:22:00", text(result.findViewById(R.id.line_result_time_end)));
        // getCount counts every adapter row, laid out or not. getChildCount only counts the rows
        // on screen.
        assertEquals(9, stops.getCount());
        assertEquals("3    中山广场", text(itemView(stops, 3).findViewById(R.id.line_result_station)));
        itemView(stops, 3).performClick();

        LineResultMapActivity map = next(result);
        idle(50);
        MapView view = (MapView) map.findViewById(R.id.line_result_mapview);
        assertTrue(view.getOverlays().get(0) instanceof RouteOverlay);
        // Projects this E6 point to pixels and expects it at the view's centre, within one pixel
        // of rounding.
        Point centre = view.getProjection().toPixels(new GeoPoint(41799800, 123412900), null);
        assertEquals(view.getWidth() / 2, centre.x, 1);
        assertEquals(view.getHeight() / 2, centre.y, 1);

        // the opened line is kept; the history's last row clears it
        SearchLineActivity again = tab(startMain(), R.id.imageView2);
        ListView history = (ListView) again.findViewById(R.id.search_line_list);
        assertEquals(3, history.getCount());
        assertEquals("10路", text(itemView(history, 1).findViewById(R.id.line_item_name)));
        assertEquals("清除历史记录", text(itemView(history, 2).findViewById(R.id.line_item_name)));
        itemView(history, 2).performClick();
        idle(50);
        // After the clear, only position 0 is left.
        assertEquals(1, history.getCount());
        // A new main screen also shows one row, which shows the clear reached stored history and
        // not only this list.
        assertEquals(1, ((ListView) tab(startMain(), R.id.imageView2).findViewById(R.id.search_line_list)).getCount());
    }

    @Test
    public void emptyNameToastAndNoLineAlert() {
        search("");
        // An empty name is stopped with a toast before any request is made.
        assertEquals("请输入线路名", ShadowToast.getTextOfLatestToast());
        search("999");
        // ProgressDialog extends AlertDialog, so the progress dialog shown during the lookup would
        // also match. The wait needs a dialog that is not a ProgressDialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("主人我迷路了，暂时无法为您提供服务", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void lineDetailArrivesAfterPauseAndResume() {
        SearchLineActivity line = search("10");
        ListView list = (ListView) line.findViewById(R.id.search_line_list);
        idleUntil(() -> list.getChildCount() == 3);
        itemView(list, 1).performClick();
        // the user switches away and back while the line is still being looked up
        Intent intent = shadowOf(line).getNextStartedActivity();
        // The intent is used as recorded, without next's parcel copy, so the activity can be
        // paused and resumed before it is made visible.
        LineResultActivity result = Robolectric.buildActivity(LineResultActivity.class, intent)
                .create().start().resume().pause().resume().visible().get();
        // The wait is on the line name text, which is set only when the detail arrives.
        idleUntil(() -> text(result.findViewById(R.id.line_result_linename)).equals("线路名称:10路"));
        assertEquals(9, ((ListView) result.findViewById(R.id.line_result_list)).getCount());
    }
}
