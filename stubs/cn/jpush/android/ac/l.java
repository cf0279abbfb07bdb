package cn.jpush.android.ac;

import android.content.Context;

/**
 * Push SDK stand-in: dp to px.
 */
public class l {
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
