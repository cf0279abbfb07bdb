/*
 * Tests the first-launch flow: MainActivity sends a fresh install to AgreementActivity, whose
 * dialog shows the welcome title, the app name and two clickable links. Accepting stores
 * IS_OK_AGREEMENT, turns JCollectionAuth on and moves to HomeActivity, while declining opens a
 * second prompt where one button returns to the agreement and the other turns auth off and exits
 * with status 0. The privacy link opens BrowserActivity, which asks for fine location, and a later
 * start with the flag set goes straight home.
 */
package com.torbelor.donghang.park.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbelor.donghang.park.AppTest;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.app.App;
import com.torbelor.donghang.park.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.jiguang.api.utils.JCollectionAuth;

public class FirstStartTest extends AppTest {

    /**
     * MainActivity must forward to AgreementActivity, and that forwarded intent then builds the
     * agreement activity just as a real start would.
     */
    private AgreementActivity startFresh() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
    }

    /**
     * Takes the newest dialog, checks that it is showing with the expected dialogTitle text, and
     * returns it so the caller can click its buttons.
     */
    private static Dialog dialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void freshInstallShowsAgreementDialogWithAppNameAndLinks() {
        startFresh();
        CharSequence content = ((TextView) dialog("欢迎使用Park").findViewById(R.id.dialogContent)).getText();
        assertTrue(content.toString().contains("欢迎使用Park"));
        // The app name appears in the body as well as the title, and the other name must not.
        assertFalse(content.toString().contains("bipark"));
        Spanned spanned = (Spanned) content;
        // The test expects the first span to cover the user agreement text and the second the
        // privacy policy text.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("用户协议", content.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("隐私政策", content.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
    }

    @Test
    public void acceptTurnsPushOnAndOpensHome() {
        AgreementActivity agreement = startFresh();
        dialog("欢迎使用Park").findViewById(R.id.dialogOk).performClick();
        assertTrue(JCollectionAuth.getAuth(agreement));
        assertTrue(SpUtil.getBoolean("IS_OK_AGREEMENT"));
        assertEquals(HomeActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void declineThenPreviousStepShowsAgreementAgain() {
        startFresh();
        dialog("欢迎使用Park").findViewById(R.id.dialogFailed).performClick();
        // In the follow-up prompt titled 提示信息, dialogOk returns to the agreement dialog rather
        // than closing the app.
        dialog("提示信息").findViewById(R.id.dialogOk).performClick();
        dialog("欢迎使用Park");
    }

    @Test
    public void declineThenQuitTurnsPushOffAndExits() {
        // Auth is turned on first, so the last assertion shows that the quit path turns it off
        // rather than leaving the reset value in place.
        JCollectionAuth.setAuth(null, true);
        startFresh();
        dialog("欢迎使用Park").findViewById(R.id.dialogFailed).performClick();
        // dialogFailed in the follow-up prompt must exit the process with status 0.
        assertExits(() -> dialog("提示信息").findViewById(R.id.dialogFailed).performClick());
        assertFalse(JCollectionAuth.getAuth(null));
    }

    @Test
    public void linkOpensBrowserThatAsksForLocation() {
        AgreementActivity agreement = startFresh();
        Spanned content = (Spanned) ((TextView) dialog("欢迎使用Park").findViewById(R.id.dialogContent)).getText();
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        // The second link, the privacy policy, is clicked with a null view.
        links[1].onClick(null);
        Intent browser = shadowOf(agreement).getNextStartedActivity();
        // The bundled asset page with the agreement route and showheader=false, handed to
        // BrowserActivity in the url extra.
        String url = "file:///android_asset/dist/index.html#/agreement?showheader=false";
        assertEquals(url, browser.getStringExtra("url"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Fine location is the only permission requested; the loaded URL is checked after a grant
        // for request code 1 is fed back.
        assertArrayEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());

        String[] answer = new String[1];
        // The geolocation prompt must not answer at once; it shows a dialog naming the origin, and
        // its negative button answers with allow false and retain false.
        shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example",
                (origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain);
        assertNull(answer[0]);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://a.example 请求获取您的位置", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the button click posted before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://a.example false false", answer[0]);
    }

    @Test
    public void laterStartGoesHomeAndTurnsPushOn() {
        // With the flag stored before App.onCreate, the app turns auth on at start without any
        // dialog, and MainActivity forwards to HomeActivity and finishes.
        SpUtil.setBoolean("IS_OK_AGREEMENT", true);
        App.getInstance().onCreate();
        assertTrue(JCollectionAuth.getAuth(null));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
