package cn.jpush.android.v;

import android.view.MotionEvent;
import android.view.View;

/**
 * Push SDK stand-in: touch listener; a tap (finger lifted) goes to its listener with the param.
 */
public class b implements View.OnTouchListener {
    private final Object param;
    private final a listener;

    public interface a {
        void a(View view, Object param);

        boolean a(Object param);
    }

    public b(Object owner, Object param, a listener) {
        this.param = param;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.a(view, param);
        }
        return listener.a(param);
    }
}
