package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.android.entity.PlanResultEntity;
import com.android.entity.TabInMapEntity;
import com.baidu.mapapi.MKTransitRoutePlan;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Transfer search from the first tab, its plan rows and steps (one line, a change), history, map pick. */
public class SearchPlanTest extends JobTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types the trip, presses search and waits for the plans (the progress dialog goes). */
    private static ListView search(SearchPlanActivity plan, String from, String to) {
        ((EditText) plan.findViewById(R.id.search_start_edt)).setText(from);
        ((EditText) plan.findViewById(R.id.search_end_edt)).setText(to);
        plan.findViewById(R.id.top_view_right).performClick();
        // Captured right after the click, so the search must show its progress dialog at once;
        // otherwise this would wait on an older dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        // One more step after the dialog closes lets the list lay out.
        idle(50);
        return (ListView) plan.findViewById(R.id.search_list);
    }

    /** Taps the only plan row and gives the row's text and then the steps PlanResultActivity shows. */
    private static List<String> open(SearchPlanActivity plan, ListView list) {
        // The header plus the single plan.
        assertEquals(2, list.getCount());
        View row = itemView(list, 1);
        list.performItemClick(row, 1, 1);
        List<String> shown = new ArrayList<>(Arrays.asList(
                text(row, R.id.search_plan_item_index), text(row, R.id.search_plan_item_info)));
        ListView steps = (ListView) next(plan).findViewById(R.id.plane_result_list);
        // Waits until every step row is laid out, so itemView can find each one.
        idleUntil(() -> steps.getChildCount() > 0 && steps.getChildCount() == steps.getCount());
        for (int i = 0; i < steps.getCount(); i++) {
            shown.add(text(itemView(steps, i), R.id.plane_result_info));
        }
        return shown;
    }

    @Test
    public void plansToStepsAndHistory() {
        SearchPlanActivity plan = tab(startMain(), R.id.imageView1);
        List<String> shown = open(plan, search(plan, "沈阳站", "中街"));
        // The distance is read from the plan that PlanResultEntity holds, so the expected text
        // follows whatever the search returned.
        int metres = PlanResultEntity.getRoutePlan().getDistance();
        assertEquals(Arrays.asList("方案:1", "10路 \n直达, 约" + metres + "米    共5站",
                "起点:沈阳站", "步行至 沈阳站 站", "乘:10路", "经过:5站 到中街 站下车即可", "终点:中街"), shown);

        // 10路 to 市府广场, then 105路
        shown = open(plan, search(plan, "沈阳站", "三好街"));
        metres = PlanResultEntity.getRoutePlan().getDistance();
        assertEquals(Arrays.asList("方案:1", "乘坐:10路\n换乘:105路\n换乘1次, 约" + metres + "米  共6站",
                "起点:沈阳站", "步行至 沈阳站 站", "乘:10路",
                "经过:3站  到 市府广场 站下车\n在 市府广场 站\n换乘 105路",
                "经过:3站 到三好街 站下车即可", "终点:三好街"), shown);

        // both trips are kept, newest first; the last row clears them
        ListView history = (ListView) tab(startMain(), R.id.imageView1).findViewById(R.id.search_list);
        // The header, both trips and the clear row.
        assertEquals(4, history.getCount());
        assertEquals("沈阳站----三好街", text(itemView(history, 1), R.id.main_search_station));
        assertEquals("沈阳站----中街", text(itemView(history, 2), R.id.main_search_station));
        assertEquals("清除历史记录", text(itemView(history, 3), R.id.main_search_station));
        // Tapping the clear row leaves only the header, both in this tab and in a freshly built
        // one.
        history.performItemClick(itemView(history, 3), 3, 3);
        assertEquals(1, history.getCount());
        assertEquals(1, ((ListView) tab(startMain(), R.id.imageView1).findViewById(R.id.search_list)).getCount());
    }

    @Test
    public void emptyStartToastsAndMapPickFillsIt() {
        SearchPlanActivity plan = tab(startMain(), R.id.imageView1);
        // With both fields empty, the toast asks for the start.
        plan.findViewById(R.id.top_view_right).performClick();
        assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());

        plan.findViewById(R.id.search_start_mapbtn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(PlanTabMapActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Index "1" marks the start field.
        assertEquals("1", asked.intent.getStringExtra("index"));
        // the street PlanTabMapActivity hands back, at 太原街's point; here the tab's child was built
        // alone, so the result comes to it directly rather than through the TabActivity
        TabInMapEntity picked = new TabInMapEntity();
        picked.mIndex = "1";
        picked.mStreet = "太原北街";
        picked.mLat = 41797600;
        picked.mLng = 123403300;
        // Delivers the result to onActivityResult with the request code that asked was started
        // with.
        shadowOf(plan).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("tabmapview", picked));
        assertEquals("太原北街", ((EditText) plan.findViewById(R.id.search_start_edt)).getText().toString());
        // the search goes from the picked point, which is no stop's name
        assertEquals("步行至 太原街 站", open(plan, search(plan, "太原北街", "中街")).get(3));
    }

    @Test
    public void planWithoutLinesOpens() {
        // a plan that is all walking, as the search gives for two places close together
        PlanResultEntity.setRoutePlan(new MKTransitRoutePlan());
        PlanResultEntity.setStartStation("沈阳站");
        PlanResultEntity.setEndStation("太原街");
        PlanResultActivity result = Robolectric.buildActivity(PlanResultActivity.class).setup().get();
        idle(50);
        assertEquals(0, ((ListView) result.findViewById(R.id.plane_result_list)).getCount());
    }
}
