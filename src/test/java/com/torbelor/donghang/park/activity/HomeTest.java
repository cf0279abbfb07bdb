/*
 * Tests HomeActivity end to end: the bundled page is copied and loaded from the app's file
 * directory, and page messages through the bridge drive the badge, modal, URL loading, sharing,
 * splash and ad. Native calls to the page are checked through the javascript: URL last loaded into
 * the web view, and timers through the main looper's virtual clock. The ad test runs a local
 * backend filled from files written into the data folder.
 */
package com.torbelor.donghang.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.torbelor.donghang.park.AppTest;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.utils.CommonUtil;
import com.torbelor.donghang.park.view.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class HomeTest extends AppTest {

    /**
     * Reads num from the park preferences with -1 when nothing was stored, so a stored 0 differs
     * from no write at all.
     */
    private static int badge(HomeActivity home) {
        return home.getSharedPreferences("park", Context.MODE_PRIVATE).getInt("num", -1);
    }

    @Test
    public void startAttachesBundledPageAndLoadsIt() throws Exception {
        HomeActivity home = startHome();
        assertTrue(new File(CommonUtil.getFilePath(home) + "dist/index.html").isFile());
        // The page is loaded from the copied file, not from the asset URL.
        assertEquals("file://" + CommonUtil.getFilePath(home) + "dist/index.html", webView(home).getUrl());
        // Pausing must send the resetWindow call to the page.
        home.onPause();
        assertTrue(lastUrl(home).contains("\"handlerName\":\"resetWindow\""));
    }

    @Test
    public void closingKeyboardCallsCloseTips() throws Exception {
        HomeActivity home = startHome();
        View decor = home.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        // The display is shrunk by 300 pixels and then restored, with a global layout after each
        // change; this drop and rise models the keyboard opening and closing, and the close must
        // call closeTips.
        display.setHeight(height - 300);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(lastUrl(home).contains("\"handlerName\":\"closeTips\""));
    }

    @Test
    public void noNetworkToastsOnResume() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the toast must come from the resume inside
        // startHome's setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startHome();
        assertEquals("网络链接不通，请切换网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeWorksBothWays() throws Exception {
        HomeActivity home = startHome();
        String[] answer = new String[1];
        ((BridgeWebView) webView(home)).callHandler("closeTips", "x", data -> answer[0] = data);
        assertTrue(lastUrl(home).startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative({"));
        assertTrue(lastUrl(home).contains("\"handlerName\":\"closeTips\""));
        fromPage(home, "{\"responseId\":\"native_1\",\"responseData\":\"done\"}");
        assertEquals("done", answer[0]);

        fromPage(home, "{\"handlerName\":\"setBadge\",\"data\":\"5\"}");
        assertEquals(5, badge(home));
        // An empty data string must store 0 rather than leave the earlier 5.
        fromPage(home, "{\"handlerName\":\"setBadge\",\"data\":\"\"}");
        assertEquals(0, badge(home));
    }

    @Test
    public void splashHidesAndAdShowsCountsDownAndOpensItsLink() throws Exception {
        // banners.txt lists one ad as image name, a tab, then its link; the image bytes are served
        // from files/ad.png in the data folder.
        write("banners.txt", "ad.png\thttp://example.org/ad\n");
        write("files/ad.png", "png");
        startBackend();
        HomeActivity home = startHome();
        // pageLoaded starts the splash and ad sequence.
        fromPage(home, "{\"handlerName\":\"pageLoaded\"}");
        View splash = home.findViewById(R.id.main_imageview);
        View panel = home.findViewById(R.id.main_layout);
        // advertiseModel is filled once the ad request comes back from its worker thread; only
        // then is virtual time advanced.
        waitFor(() -> field(home, "advertiseModel") != null);
        // After 1.5 s the splash must be gone and the ad panel up; after five more seconds of
        // countdown the panel hides itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, panel.getVisibility());
        // Tapping the ad image must still open its link with ACTION_VIEW after the panel has
        // hidden.
        home.findViewById(R.id.main_iv).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.org/ad", link.getDataString());
    }

    @Test
    public void withServerDownSplashHidesAndNoAdShows() throws Exception {
        // No backend is started here, so the ad request fails; the splash must still hide after
        // 1.5 s and the panel never show.
        HomeActivity home = startHome();
        fromPage(home, "{\"handlerName\":\"pageLoaded\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, home.findViewById(R.id.main_imageview).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void backKeyClosesModalThenAsksTwiceToExit() throws Exception {
        HomeActivity home = startHome();
        // A modal marked open makes the first back press ask the page to close it instead of
        // leaving.
        fromPage(home, "{\"handlerName\":\"showModal\",\"data\":\"true\"}");
        home.onBackPressed();
        assertTrue(lastUrl(home).contains("\"handlerName\":\"closeModal\""));
        fromPage(home, "{\"handlerName\":\"showModal\",\"data\":\"false\"}");
        // With the modal flag false and the #/info route loaded, the first back press must toast
        // the press-again hint and the second exit with status 0.
        fromPage(home, "{\"handlerName\":\"loadUrl\",\"data\":\"" + webView(home).getUrl() + "#/info\"}");
        home.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertExits(home::onBackPressed);
    }

    @Test
    public void scannedUrlOpensOnlyOwnAndServerPages() throws Exception {
        HomeActivity home = startHome();
        // Three candidates: a foreign site, a route of the bundled page, and a path under the
        // app's base_url; only the foreign one must fail to become the last loaded URL.
        for (String url : new String[]{"http://example.org/", webView(home).getUrl() + "#/info", home.getString(R.string.base_url) + "park"}) {
            fromPage(home, "{\"handlerName\":\"loadUrl\",\"data\":\"" + url + "\"}");
            // At most 50 rounds, about one second, per URL, because a refused URL never matches
            // and would otherwise use the full wait.
            waitFor(() -> url.equals(lastUrl(home)), 50);
            assertEquals(!url.startsWith("http://example.org"), url.equals(lastUrl(home)));
        }
    }

    @Test
    public void shareShowsPopupThatOpensShareSheet() throws Exception {
        HomeActivity home = startHome();
        // The popup gets the current page's URL, so the shared text, title then space then URL,
        // ends with the page's file path.
        fromPage(home, "{\"handlerName\":\"share\"}");
        PopupWindow popup = (PopupWindow) field(home, "sharePopupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/dist/index.html"));
        // The click dismisses the popup before it starts the chooser.
        assertFalse(popup.isShowing());
    }
}
