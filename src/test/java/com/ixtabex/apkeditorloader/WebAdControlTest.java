/*
 * Drives WebAdControl's static show and showPx calls on a Robolectric activity and inspects the ad
 * each call adds to the window's decor view. Each ad is a RelativeLayout holding a WebView first
 * and a close control second. WebAdControl.mainLayout refers to the ad from the latest call, so
 * tests that need an earlier ad keep their own reference to it. Screen qualifiers fix the density
 * so pixel sizes derived from dp arguments can be checked exactly, and the main looper clock is
 * advanced to run the once-a-second re-raise.
 */
package com.ixtabex.apkeditorloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WebAdControlTest {
    /**
     * setup() runs the activity through create, start and resume, so its window and decor view
     * exist before any ad is shown.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

    /**
     * The cast holds because the ad is added straight to the decor view, which is a FrameLayout.
     */
    private static FrameLayout.LayoutParams params(RelativeLayout ad) {
        return (FrameLayout.LayoutParams) ad.getLayoutParams();
    }

    private static WebView webView(RelativeLayout ad) {
        return (WebView) ad.getChildAt(0);
    }

    /**
     * 360dp by 640dp at xxhdpi, a density of 3, gives a 1080 by 1920 pixel display; the ad spans
     * the full width and 66 pixels less than the full height.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fullScreenAdIsDisplayWideAndPinnedToTop() {
        WebAdControl.show(activity, "https://ad.example/full");
        RelativeLayout ad = WebAdControl.mainLayout;
        assertSame(decor, ad.getParent());
        assertEquals(1080, params(ad).width);
        assertEquals(1920 - 66, params(ad).height);
        assertEquals(Gravity.TOP, params(ad).gravity);
        assertEquals("https://ad.example/full", shadowOf(webView(ad)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "440dpi")
    public void adSizedInDpTruncatesAndKeepsMatchParent() {
        // At 440dpi the density is 2.75, so 33dp becomes 90.75 px and is cut to 90; a size of -1
        // is MATCH_PARENT's value and passes through unscaled.
        WebAdControl.show(activity, "https://ad.example/dp", 33, -1, 3);
        RelativeLayout ad = WebAdControl.mainLayout;
        assertSame(decor, ad.getParent());
        assertEquals(90, params(ad).width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params(ad).height);
        assertEquals("https://ad.example/dp", shadowOf(webView(ad)).getLastLoadedUrl());
    }

    @Test
    public void alignmentCodesOneTopThreeCentreOthersBottom() {
        // Alignment is a code, not a Gravity value: 48 equals Gravity.TOP yet maps to BOTTOM, like
        // 0.
        int[][] cases = {{1, Gravity.TOP}, {3, Gravity.CENTER}, {0, Gravity.BOTTOM}, {48, Gravity.BOTTOM}};
        for (int[] c : cases) {
            WebAdControl.showPx(activity, "https://ad.example/px", 200, 100, c[0]);
            assertEquals(c[1], params(WebAdControl.mainLayout).gravity);
        }
    }

    @Test
    public void closeButtonRemovesItsOwnAd() {
        WebAdControl.show(activity, "https://ad.example/one", -1, 50, 1);
        // Each show call replaces mainLayout, so the first ad is kept here before the second call.
        RelativeLayout first = WebAdControl.mainLayout;
        WebAdControl.show(activity, "https://ad.example/two", -1, 50, 0);
        RelativeLayout second = WebAdControl.mainLayout;
        // Child 1 is the close control; clicking it must detach only the ad that owns it.
        first.getChildAt(1).performClick();
        assertNull(first.getParent());
        assertSame(decor, second.getParent());
    }

    @Test
    public void followedLinkOpensViewIntentAndRemovesItsAd() {
        WebAdControl.show(activity, "https://ad.example/one", -1, 50, 1);
        RelativeLayout first = WebAdControl.mainLayout;
        WebAdControl.show(activity, "https://ad.example/two", -1, 50, 0);
        WebView web = webView(first);
        // True means the WebView does not load the link itself; instead an ACTION_VIEW intent is
        // started and the ad is removed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/item"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://shop.example/item"), started.getData());
        assertNull(first.getParent());
        // mainLayout still refers to the second ad, which must stay attached.
        assertSame(decor, WebAdControl.mainLayout.getParent());
    }

    @Test
    public void adIsRaisedAgainEachSecond() {
        WebAdControl.show(activity, "https://ad.example/top", -1, 50, 1);
        View cover = new View(activity);
        // The new view is added last, so it sits on top until the ad is raised.
        decor.addView(cover);
        // Advancing the main looper by one second runs the delayed task that moves the ad back to
        // the last, topmost child slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(WebAdControl.mainLayout, decor.getChildAt(decor.getChildCount() - 1));
    }
}
