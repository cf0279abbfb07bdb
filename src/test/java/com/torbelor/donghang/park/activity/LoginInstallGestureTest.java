package com.torbelor.donghang.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.torbelor.donghang.park.AppTest;
import com.torbelor.donghang.park.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class LoginInstallGestureTest extends AppTest {

    private AlertDialog loginDialog() throws Exception {
        write("tokens.txt", "token-1\n");
        SpUtil.setString("token", "token-1");
        startBackend();
        fromPage(startHome(), "{\"handlerName\":\"webLogin\",\"data\":\"a b&c\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("授权提示", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void authorisePostsEncodedCodeAndToken() throws Exception {
        loginDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File log = new File(data, "weblogin.txt");
        waitFor(log::isFile);
        assertEquals("a+b%26c\ttoken-1\ttrue", Files.readAllLines(log.toPath()).get(0));
    }

    @Test
    public void cancelPostsNothing() throws Exception {
        loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> false, 50);
        assertFalse(new File(data, "weblogin.txt").exists());
    }

    /** Downloads the package through the page's install call, then comes back from the unknown-sources setting. */
    private HomeActivity installWithUnknownSources(boolean allowed) throws Exception {
        HomeActivity home = startHome();
        write("files/park.apk", "apk");
        startBackend();
        fromPage(home, "{\"handlerName\":\"installApp\",\"data\":\"http://127.0.0.1:18080/files/park.apk\"}");
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(allowed);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        return home;
    }

    @Test
    public void installOpensDownloadedPackageOnceAllowed() throws Exception {
        Intent install = shadowOf(installWithUnknownSources(true)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.torbelor.donghang.park.fileprovider/files/file/park.apk", install.getDataString());
    }

    @Test
    public void installRefusedToasts() throws Exception {
        installWithUnknownSources(false);
        assertEquals("未开启未知应用来源权限无法安装", ShadowToast.getTextOfLatestToast());
    }

    private static void draw(GestureLoginActivity activity, int... cells) {
        View view = activity.patternView;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        }
    }

    @Test
    public void gestureSwitchRecordsPatternAndTurnsOff() throws Exception {
        HomeActivity home = startHome();
        fromPage(home, "{\"handlerName\":\"setGesture\",\"data\":\"1\"}");
        Intent open = shadowOf(home).getNextStartedActivity();
        GestureLoginActivity gesture = Robolectric.buildActivity(GestureLoginActivity.class, open).setup().get();
        draw(gesture, 0, 1, 2, 5);
        assertTrue(gesture.isFinishing());
        assertEquals("0125", SpUtil.getString(GestureLoginActivity.PATTERN_KEY));
        assertTrue(SpUtil.getBoolean("is_gusture"));
        waitFor(() -> false, 5);
        assertTrue(lastUrl(home).contains("\"handlerName\":\"isGusture\",\"data\":\"1\""));
        fromPage(home, "{\"handlerName\":\"setGesture\",\"data\":\"0\"}");
        assertFalse(SpUtil.getBoolean("is_gusture"));
        assertEquals("", SpUtil.getString(GestureLoginActivity.PATTERN_KEY));
        assertTrue(lastUrl(home).contains("\"handlerName\":\"isGusture\",\"data\":\"0\""));
    }

    @Test
    public void storedPatternUnlocksAndWrongOneSaysSo() throws Exception {
        SpUtil.setString(GestureLoginActivity.PATTERN_KEY, "0125");
        SpUtil.setBoolean("is_gusture", true);
        HomeActivity home = startHome();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(GestureLoginActivity.class.getName(), open.getComponent().getClassName());
        GestureLoginActivity gesture = Robolectric.buildActivity(GestureLoginActivity.class, open).setup().get();
        draw(gesture, 0, 3, 6);
        assertEquals("手势密码错误，请重试", gesture.hint.getText().toString());
        assertFalse(gesture.isFinishing());
        draw(gesture, 0, 1, 2, 5);
        assertTrue(gesture.isFinishing());
    }
}
