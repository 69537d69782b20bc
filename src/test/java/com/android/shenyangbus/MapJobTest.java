/*
 * Covers the location fix taken at launch and the map screens of the transit-plan tab. The first
 * test feeds a GPS fix through the shadow LocationManager and reads it back from DefaultPreference
 * as E6 integers. The picker tests save a location with mapPressed, long-press the map with
 * press(), and then check the marker, its pop-up and the result handed back. Another test follows
 * a chosen plan to its drawn map. Positions are checked by projecting a GeoPoint to pixels and
 * comparing it with the view's centre.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.android.entity.LocationEntity;
import com.android.entity.TabInMapEntity;
import com.android.preference.DefaultPreference;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.TransitOverlay;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launch's location fix, and the transit plan's map parts: picking a point and drawing a plan. */
public class MapJobTest extends JobTest {

    /**
     * The overlay added most recently is the last one in the list.
     */
    private static Overlay last(MapView map) {
        return map.getOverlays().get(map.getOverlays().size() - 1);
    }

    /**
     * The one-pixel tolerance covers rounding in the projection.
     */
    private static void assertCentred(MapView map, int lat, int lng) {
        Point p = map.getProjection().toPixels(new GeoPoint(lat, lng), null);
        assertEquals(map.getWidth() / 2, p.x, 1);
        assertEquals(map.getHeight() / 2, p.y, 1);
    }

    @Test
    public void launchSavesLocationFix() {
        Context app = RuntimeEnvironment.getApplication();
        // The splash is only set up here, so its location listener must already be registered
        // during setup for the fix below to be saved.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8031);
        fix.setLongitude(123.4562);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(50);
        LocationEntity saved = DefaultPreference.loadLocation(app);
        // 41.8031 degrees times 1,000,000 gives 41803100. The tolerance of 1 absorbs
        // floating-point rounding in that conversion.
        assertEquals(41803100, saved.lat, 1);
        assertEquals(123456200, saved.lng, 1);
    }

    @Test
    public void longPressPicksNearestStop() {
        // The location is saved first, then the first tab is opened and the start field's map
        // button is pressed, which asks for PlanTabMapActivity.
        SearchPlanActivity plan = mapPressed(41803300, 123456000, R.id.imageView1, R.id.search_start_mapbtn);
        PlanTabMapActivity pick = next(plan);
        MapView map = (MapView) pick.findViewById(R.id.plan_tab_mapview);
        // The picker opens centred on the saved location.
        assertCentred(map, 41803300, 123456000);

        // A 500 ms hold, 40 px right of and 30 px below the centre, counts as a long press and
        // places a marker there.
        press(map, map.getWidth() / 2 + 40, map.getHeight() / 2 + 30, 500);
        assertTrue(last(map) instanceof OverItemT);
        // mGeoList's first entry holds the point the marker was placed at.
        GeoPoint marker = ((OverItemT) last(map)).mGeoList.get(0).getPoint();
        Point p = map.getProjection().toPixels(marker, null);
        // Only x is checked against the pressed spot. y is used for the tap below.
        assertEquals(map.getWidth() / 2 + 40, p.x, 1);
        // A hold of 0 ms gives a tap, 15 px above the marker's point, which opens its pop-up.
        press(map, p.x, p.y - 15, 0);
        View pop = map.findViewById(R.id.map_pop_text);
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals("中街", ((TextView) pop).getText().toString());

        // The pop-up's button finishes the picker with RESULT_OK and a TabInMapEntity under
        // "tabmapview".
        map.findViewById(R.id.map_pop_btn).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        TabInMapEntity picked = (TabInMapEntity) shadowOf(pick).getResultIntent().getSerializableExtra("tabmapview");
        // Index "1" is the value the start field's map button passes as the "index" extra.
        assertEquals("1", picked.mIndex);
        assertEquals("中街", picked.mStreet);
        // The coordinates handed back are the marker's E6 values exactly.
        assertEquals(marker.getLatitudeE6(), picked.mLat);
        assertEquals(marker.getLongitudeE6(), picked.mLng);
    }

    @Test
    public void chosenPlanDrawnOnMap() {
        SearchPlanActivity plan = tab(startMain(), R.id.imageView1);
        ((EditText) plan.findViewById(R.id.search_start_edt)).setText("沈阳站");
        ((EditText) plan.findViewById(R.id.search_end_edt)).setText("中街");
        plan.findViewById(R.id.top_view_right).performClick();
        ListView list = (ListView) plan.findViewById(R.id.search_list);
        idleUntil(() -> list.getChildCount() > 1);
        // The click is made through the list so that its item-click listener runs for position 1
        // with the adapter's id.
        list.performItemClick(itemView(list, 1), 1, list.getItemIdAtPosition(1));
        PlanResultActivity result = next(plan);
        // The right-hand top button on the plan result opens that plan's map.
        result.findViewById(R.id.top_view_right).performClick();

        PlanResultMapActivity drawn = next(result);
        idle(50);
        MapView map = (MapView) drawn.findViewById(R.id.plan_result_mapview);
        // The transit overlay is added after any others.
        assertTrue(last(map) instanceof TransitOverlay);
        // centred on where the ride starts, 沈阳站
        assertCentred(map, 41794200, 123394800);
    }

    @Test
    public void pickAfterPauseAndResumeNamesStop() {
        SearchPlanActivity plan = mapPressed(41803300, 123456000, R.id.imageView1, R.id.search_start_mapbtn);
        // another screen covers the picker, then it comes back
        Intent intent = shadowOf(plan).getNextStartedActivity();
        // The picker is paused and resumed before it becomes visible, and a long press must still
        // name the nearest stop.
        PlanTabMapActivity pick = Robolectric.buildActivity(PlanTabMapActivity.class, intent)
                .create().start().resume().pause().resume().visible().get();
        MapView map = (MapView) pick.findViewById(R.id.plan_tab_mapview);
        press(map, map.getWidth() / 2 + 40, map.getHeight() / 2 + 30, 500);
        assertEquals("中街", ((TextView) map.findViewById(R.id.map_pop_text)).getText().toString());
    }
}
