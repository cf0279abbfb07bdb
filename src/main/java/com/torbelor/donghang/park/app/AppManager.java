/*
 * Eager singleton that keeps a stack of live activities, filled by BaseWebViewActivity.onCreate
 * and emptied by its onDestroy. AppExit asks each tracked activity to finish, empties the stack
 * and ends the process with System.exit(0).
 */
package com.torbelor.donghang.park.app;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activities = new Stack<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void AppExit(Context context) {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
        System.exit(0);
    }
}
