/*
 * Follows the map path from the stop search. mapPressed sets a location and presses the map
 * button, and the nearby-stops map counts its pins over all item overlays. A tap on one pin opens
 * a popup whose button leads to the stop's lines, and a child row there opens one line. The second
 * test repeats the lookup with a pause and resume in the middle and expects the same seven pins.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The stops near the saved location, a stop's lines, and a line of it. */
public class StationJobTest extends JobTest {

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Sums size() over every ItemizedOverlay on the map; other overlay kinds add 0, so a map
     * without marker overlays counts 0.
     */
    private static int pins(MapView map) {
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            n += o instanceof ItemizedOverlay ? ((ItemizedOverlay<?>) o).size() : 0;
        }
        return n;
    }

    @Test
    public void nearStopToItsLinesToLine() {
        // The location is latitude and longitude in degrees times 1E6, here about 41.806, 123.432.
        SearchStationActivity station = mapPressed(41806000, 123432000, R.id.imageView3, R.id.search_station_mapbtn);
        StationNearMapActivity near = next(station);
        MapView map = (MapView) near.findViewById(R.id.station_near_mapview);
        idleUntil(() -> pins(map) > 0);
        // the seven stops of lines.json within 2 km
        assertEquals(7, pins(map));

        // The pin's pixel comes from the map's own projection, so the tap follows the current zoom
        // and centre.
        Point pin = map.getProjection().toPixels(new GeoPoint(41806500, 123431500), null);
        // The tap is placed 5 px above the pin's point, inside the marker drawn over it rather
        // than on its anchor edge.
        press(map, pin.x, pin.y - 5, 0);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_pop_text).getVisibility());
        assertEquals("市府广场", text(map.findViewById(R.id.map_pop_text)));
        map.findViewById(R.id.map_pop_btn).performClick();

        StationResultActivity result = next(near);
        assertEquals("经过'市府广场',共2条线路", text(result.findViewById(R.id.station_result_info_text)));
        ExpandableListView list = (ExpandableListView) result.findViewById(R.id.station_result_listview);
        // With the groups collapsed the list has three rows, and the first line's name sits at
        // position 1.
        assertEquals(3, list.getCount());
        assertEquals("10路", text(itemView(list, 1).findViewById(R.id.station_result_group_linename)));
        // Clicking group position 2 expands it; its child appears as row 3 once the count reaches
        // 4.
        list.performItemClick(itemView(list, 2), 2, list.getItemIdAtPosition(2));
        idleUntil(() -> list.getCount() == 4);
        View child = itemView(list, 3);
        assertEquals("105路", text(child.findViewById(R.id.station_result_child_linename)));
        child.performClick();

        LineResultActivity line = next(result);
        // The line screen loads its name later, so the test waits until the title ends with the
        // chosen line.
        idleUntil(() -> text(line.findViewById(R.id.line_result_linename)).endsWith("105路"));
    }

    @Test
    public void nearStopsArriveAfterPauseAndResume() {
        SearchStationActivity station = mapPressed(41806000, 123432000, R.id.imageView3, R.id.search_station_mapbtn);
        // the screen is turned off and on again while the stops are being looked up
        Intent intent = shadowOf(station).getNextStartedActivity();
        // pause() then resume() before visible() runs a pause while the lookup is under way; the
        // pin count must still reach seven.
        StationNearMapActivity near = Robolectric.buildActivity(StationNearMapActivity.class, intent)
                .create().start().resume().pause().resume().visible().get();
        MapView map = (MapView) near.findViewById(R.id.station_near_mapview);
        idleUntil(() -> pins(map) > 0);
        assertEquals(7, pins(map));
    }
}
