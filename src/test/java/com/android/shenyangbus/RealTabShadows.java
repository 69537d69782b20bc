/*
 * Shadow classes that let the framework's own tab classes run under Robolectric, registered by
 * JobTest's @Config. Four of the shadows are empty. Only LocalActivityManager's shadow has
 * methods: it builds each tab's child with an ActivityController, keeps it under its tab id, and
 * answers getCurrentActivity and getCurrentId from the id last passed to startActivity.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in shadows for TabActivity, ActivityGroup, TabHost and TabHost.TabSpec are
 * fakes (tabs are only recorded, no child activity is ever started, getTabWidget() is null). The
 * empty shadows below let the real framework code run instead; LocalActivityManager is shadowed
 * because its real path (ActivityThread.startActivityNow) does not work under Robolectric: child
 * activities are built with Robolectric's ActivityController.
 */
public final class RealTabShadows {
    /**
     * The class only groups the nested shadows and is never instantiated.
     */
    private RealTabShadows() {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Implements(LocalActivityManager.class)
    public static class RoboLocalActivityManager {
        /**
         * Maps each tab id to its child's controller, in the order the tabs were first started.
         */
        private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // A known id reuses its child, and the intent is then ignored. For example, going from
            // news to search and back to news returns the same news activity without running its
            // lifecycle again.
            ActivityController<? extends Activity> child = children.get(id);
            if (child == null) {
                // The child is taken through create, start, postCreate and resume. The real
                // TabHost shows the decor view of the Window returned below.
                child = Robolectric.buildActivity(activityClass(intent), intent)
                        .create().start().postCreate(null).resume();
                children.put(id, child);
            }
            // The current id is set on reuse as well, so getCurrentActivity follows the tab just
            // shown.
            currentId = id;
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = children.get(id);
            // An id never started gives null.
            return child == null ? null : child.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // The result is null until startActivity has been called once.
            return currentId == null ? null : getActivity(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                // The intent must name a component. A class that cannot be loaded is thrown as
                // IllegalStateException.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
