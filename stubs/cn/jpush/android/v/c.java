package cn.jpush.android.v;

import android.os.CountDownTimer;

/**
 * Push SDK stand-in: countdown timer calling its listener at the end; a() cancels it.
 */
public class c {
    private CountDownTimer timer;

    public interface a {
        void a();
    }

    public void a(final a listener, long total, long tick) {
        a();
        timer = new CountDownTimer(total, tick) {
            @Override
            public void onTick(long left) {
            }

            @Override
            public void onFinish() {
                listener.a();
            }
        }.start();
    }

    public void a() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
