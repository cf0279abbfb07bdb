package cn.jpush.android.u;

import android.graphics.Point;
import android.view.View;

/**
 * Push SDK stand-in: slide animations of a view by translation, with a callback at their end.
 */
public class a {
    public interface a_2 {
        void a();
    }

    public static void a(View view, Point from, Point to, long duration, a_2 end) {
        view.setTranslationX(from.x);
        view.setTranslationY(from.y);
        a(view, to, duration, end);
    }

    public static void a(View view, Point to, long duration, final a_2 end) {
        view.animate().translationX(to.x).translationY(to.y).setDuration(duration).withEndAction(end::a);
    }
}
