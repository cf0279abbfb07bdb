/*
 * Robolectric tests that drive NotifyInAppBindWrapper over a real activity and a fresh message
 * object, setting the message's bb URL before each call. They expect a(activity) to return true
 * and b() then to give a WebView that last loaded that URL and carries the JPushWeb interface,
 * with b() null after c(). They also check a slide-in followed by two listener calls, and a false
 * result from a(...) for an empty URL or a null context.
 */
package cn.jpush.android.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyInAppBindWrapperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final cn.jpush.android.d.d message = new cn.jpush.android.d.d();
    private final NotifyInAppBindWrapper wrapper = new NotifyInAppBindWrapper(new cn.jpush.android.w.a(300, 3000, 200), message);

    @Test
    public void inflateLoadsUrlAndAddsInterface() {
        message.bb = "https://example.org/inapp.html";
        assertTrue(wrapper.a(activity));
        WebView view = (WebView) wrapper.b();
        assertEquals(message.bb, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getJavascriptInterface("JPushWeb") instanceof cn.jpush.android.webview.bridge.d);
        wrapper.c();
        assertNull(wrapper.b());
    }

    @Test
    public void slidesInThenDismissesItselfToTheListener() {
        message.bb = "https://example.org/inapp.html";
        List<Object> events = new ArrayList<>();
        wrapper.a(new NotifyInAppBindWrapper.a() {
            @Override
            public void a(Context context, View view) {
                events.add("shown");
            }

            @Override
            public void a(Context context, View view, Object message) {
                events.add(message);
            }
        });
        wrapper.a(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(wrapper.b());
        wrapper.b(activity);
        // A negative translation right after b(activity) means the view starts above its resting
        // place.
        assertTrue(wrapper.b().getTranslationY() < 0);
        // After 400 ms of virtual time the view must rest at zero and only the two-argument
        // listener method has fired, once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0f, wrapper.b().getTranslationY(), 0.01f);
        assertEquals(List.of("shown"), events);
        // A further 3600 ms, 4000 ms from the start, must bring exactly one more event: the
        // three-argument call with the very message object given to the constructor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(2, events.size());
        assertSame(message, events.get(1));
    }

    @Test
    public void emptyUrlOrNoContextFails() {
        message.bb = "";
        assertFalse(wrapper.a(activity));
        message.bb = "https://example.org/inapp.html";
        // The cast selects the Context overload, since a bare null would match both a(Context) and
        // the listener overload of a.
        assertFalse(wrapper.a((Context) null));
    }
}
