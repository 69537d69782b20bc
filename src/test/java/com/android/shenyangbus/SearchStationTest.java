/*
 * Drives the stop search reached through the third tab button. search() types a word and presses
 * the right top button, and the tests then read the list, the activity it opens and the kept
 * history. stopToLinesAndHistory opens a found stop, then builds a new main activity to see the
 * history survive there and be cleared by its last row. emptyWordToastsAndUnknownAlerts covers an
 * empty word and a word with no match.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stop search by name from the third tab, the stop's lines opened, history (the map button: StationJobTest). */
public class SearchStationTest extends JobTest {

    /**
     * Returns the activity so callers can read its list and started intents; the search may finish
     * later, so callers wait before reading rows.
     */
    private static SearchStationActivity search(String word) {
        SearchStationActivity station = tab(startMain(), R.id.imageView3);
        ((EditText) station.findViewById(R.id.search_station_edit)).setText(word);
        station.findViewById(R.id.top_view_right).performClick();
        return station;
    }

    private static String row(ListView list, int position) {
        return ((TextView) itemView(list, position).findViewById(R.id.station_item_name)).getText().toString();
    }

    @Test
    public void stopToLinesAndHistory() {
        SearchStationActivity station = search("中街");
        ListView list = (ListView) station.findViewById(R.id.search_station_list);
        // The single match sits at position 1, so rows are read only once the list holds two
        // children.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("中街", row(list, 1));
        itemView(list, 1).performClick();
        Intent opened = shadowOf(station).getNextStartedActivity();
        assertEquals(StationResultActivity.class.getName(), opened.getComponent().getClassName());
        // The "line" extra carries the stop's lines joined by ";", here two lines.
        assertEquals("10路;222路", opened.getStringExtra("line"));

        // the opened stop is kept; the last row clears it
        SearchStationActivity again = tab(startMain(), R.id.imageView3);
        ListView history = (ListView) again.findViewById(R.id.search_station_list);
        // Three rows: the stored stop at position 1 and the clearing row at position 2.
        assertEquals(3, history.getCount());
        assertEquals("中街", row(history, 1));
        assertEquals("清除历史记录", row(history, 2));
        itemView(history, 2).performClick();
        // One row is left after the clear, and a new main activity shows the same count, so the
        // clear reached storage and not only this list.
        assertEquals(1, history.getCount());
        assertEquals(1, ((ListView) tab(startMain(), R.id.imageView3).findViewById(R.id.search_station_list)).getCount());
    }

    @Test
    public void emptyWordToastsAndUnknownAlerts() {
        search("");
        assertEquals("请输入站点名", ShadowToast.getTextOfLatestToast());
        search("火星");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The alert is read only after the progress dialog closes, that is, once the search has
        // answered.
        idleUntil(() -> !progress.isShowing());
        assertEquals("主人我迷路了，暂时无法为您提供服务",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
