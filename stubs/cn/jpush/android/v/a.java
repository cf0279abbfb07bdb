package cn.jpush.android.v;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Push SDK stand-in: the activity a context belongs to, or null.
 */
public class a {
    public static Activity a(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
