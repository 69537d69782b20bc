/*
 * Exercises DbHelper's line, stop and plan histories through one writable connection, released
 * after each test. The private helpers fill only the entity fields under test and insert them. The
 * first test checks that a repeated name is dropped, that rows come back newest first and that
 * each table empties; the second reads the raw _id column.
 */
package com.android.utils;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.android.entity.SearchLineItemEntity;
import com.android.entity.SearchPlanEntity;
import com.android.entity.SearchStationEntity;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The line, stop and plan histories: a name is kept once (the first), newest first, and clearing empties it. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
    private final SQLiteDatabase db = helper.getWritableDatabase();

    @After
    public void close() {
        helper.close();
    }

    private void line(String name, String uid) {
        SearchLineItemEntity e = new SearchLineItemEntity();
        e.mLineName = name;
        e.mLineId = uid;
        helper.insertLine(db, e);
    }

    private void station(String name, String lines) {
        SearchStationEntity e = new SearchStationEntity();
        e.mStationName = name;
        e.id = lines;
        helper.insertStation(db, e);
    }

    private void plan(String start, String end, int lat) {
        SearchPlanEntity e = new SearchPlanEntity();
        e.mStartStation = start;
        e.mEndStation = end;
        e.mStartLat = lat;
        helper.insertPlan(db, e);
    }

    @Test
    public void historiesKeepFirstNewestFirstAndClear() {
        line("10路", "u10");
        line("105路", "u105");
        // Same name with another uid: the list stays at two and the kept "10路" still has "u10", so
        // a repeat does not replace the row.
        line("10路", "other");
        List<SearchLineItemEntity> lines = helper.selectLine(db).mLinelist;
        assertEquals(2, lines.size());
        // "105路", inserted after the first "10路", comes first, and the dropped repeat does not
        // move "10路" up.
        assertEquals("105路", lines.get(0).mLineName);
        assertEquals("u10", lines.get(1).mLineId);

        station("市府广场", "10路;105路");
        station("中街", "10路;222路");
        // The same holds for stops: "市府广场" keeps its first lines "10路;105路".
        station("市府广场", "1路");
        List<SearchStationEntity> stations = helper.selectStation(db).mlistEntity;
        assertEquals(2, stations.size());
        assertEquals("中街", stations.get(0).mStationName);
        assertEquals("10路;105路", stations.get(1).id);

        // a plan is the pair of names: the way back is another plan
        plan("沈阳站", "中街", 41794200);
        plan("中街", "沈阳站", 0);
        // The third plan repeats the first pair and is dropped, while the reversed pair counts as
        // its own plan, leaving two.
        plan("沈阳站", "中街", 1);
        List<SearchPlanEntity> plans = helper.selectPlan(db);
        assertEquals(2, plans.size());
        assertEquals("中街", plans.get(0).mStartStation);
        assertEquals(41794200, plans.get(1).mStartLat);
        assertEquals(4, plans.get(1).index);

        helper.deleLine(db);
        helper.deleStation(db);
        helper.delePlan(db);
        assertEquals(0, helper.selectLine(db).mLinelist.size());
        assertEquals(0, helper.selectStation(db).mlistEntity.size());
        assertEquals(0, helper.selectPlan(db).size());
    }

    /** "Newest first" orders by _id, so each kept row is numbered as it comes. */
    @Test
    public void historyRowsNumberedInOrder() {
        line("10路", "u10");
        line("105路", "u105");
        station("中街", "10路");
        station("市府广场", "105路");
        plan("沈阳站", "中街", 0);
        plan("中街", "沈阳站", 0);
        for (String table : new String[] {"dp_line", "dp_station", "dp_plan"}) {
            // group_concat over the whole table gives "1,2", so the two kept rows are numbered
            // from 1 in insert order.
            assertEquals(table, "1,2", DatabaseUtils.stringForQuery(db, "select group_concat(_id) from " + table, null));
        }
    }
}
