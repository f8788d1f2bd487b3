/*
 * Eagerly created singleton that keeps a list of activities. finishActivity drops one from the
 * list and finishes it.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理类, 保存打开的 Activity
 */
public class ScreenManager {
    private static final ScreenManager instance = new ScreenManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ScreenManager getScreenManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // The same activity can be added twice, and the list keeps it until finishActivity removes
        // it.
        activities.add(activity);
    }

    // 移除并结束 Activity
    public void finishActivity(Activity activity) {
        // List.remove drops only the first matching entry.
        activities.remove(activity);
        // An activity that is already finishing is not finished again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
