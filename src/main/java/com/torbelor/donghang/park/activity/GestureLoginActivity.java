/*
 * Shows a 3x3 dot grid and turns the cells a finger crosses into a digit string, then compares
 * that string with the one saved under PATTERN_KEY. With nothing saved, the first drawn string is
 * stored, "is_gusture" is set true, message 4641 carries "1" and the screen closes. With a saved
 * string, only an exact match in the same order closes the screen. PatternView draws the grid and
 * hands each finished string to the listener that onCreate sets.
 */
package com.torbelor.donghang.park.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torbelor.donghang.park.utils.Rxbus;
import com.torbelor.donghang.park.utils.SpUtil;

/**
 * 手势解锁：已存手势时比对解锁，未存时记录所画手势并开启手势开关
 */
public class GestureLoginActivity extends AppCompatActivity {
    public static final String PATTERN_KEY = "gesture_pattern";
    TextView hint;
    PatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, 48, 0, 48);
        patternView = new PatternView(this);
        layout.addView(hint);
        layout.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Read once here, so the listener compares against this copy for the whole life of the
        // screen.
        final String stored = SpUtil.getString(PATTERN_KEY);
        hint.setText(TextUtils.isEmpty(stored) ? "请设置手势密码" : "请绘制手势密码");
        patternView.listener = pattern -> {
            // An empty value means no gesture is set yet, which includes the case where the page's
            // setGesture call has reset it to "".
            if (TextUtils.isEmpty(stored)) {
                SpUtil.setString(PATTERN_KEY, pattern);
                SpUtil.setBoolean("is_gusture", true);
                Rxbus.getInstance().post(4641, "1");
                finish();
            } else if (stored.equals(pattern)) {
                finish();
            } else {
                // The screen stays open, and PatternView has already cleared its string, so the
                // next stroke starts fresh.
                hint.setText("手势密码错误，请重试");
            }
        };
    }

    interface OnPatternListener {
        void onPattern(String pattern);
    }

    /**
     * 3x3 点阵，手指经过的格子按顺序连成手势，如 "0124"
     */
    static class PatternView extends View {
        /**
         * Holds the cell digits in the order visited, each at most once, for example "0124".
         */
        private final StringBuilder pattern = new StringBuilder();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        OnPatternListener listener;

        PatternView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < 9; i++) {
                paint.setColor(pattern.indexOf(String.valueOf(i)) >= 0 ? 0xFF0083FE : 0xFFCCCCCC);
                // Centers sit at odd sixths of each side: cell 5 is column 2, row 1, so x is 5w/6
                // and y is 3h/6.
                canvas.drawCircle((i % 3 * 2 + 1) * getWidth() / 6f, (i / 3 * 2 + 1) * getHeight() / 6f,
                        Math.min(getWidth(), getHeight()) / 10f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new touch throws away whatever the previous stroke left.
                pattern.setLength(0);
            }
            float x = event.getX();
            float y = event.getY();
            // Points off the view are skipped, because x equal to the width would give column 3.
            if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
                // The cell is the row times three plus the column: x at 0.5w and y at 0.8h give
                // row 2, column 1, so cell 7.
                String cell = String.valueOf((int) (y * 3 / getHeight()) * 3 + (int) (x * 3 / getWidth()));
                if (pattern.indexOf(cell) < 0) {
                    pattern.append(cell);
                }
            }
            // The stroke is reported only when the finger lifts, and then cleared; nothing is
            // reported while no listener is set.
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onPattern(pattern.toString());
                pattern.setLength(0);
            }
            invalidate();
            // Returning true keeps the move and up events coming after the down.
            return true;
        }
    }
}
