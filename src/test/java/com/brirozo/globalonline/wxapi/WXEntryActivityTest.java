/*
 * Checks under Robolectric that an explicit intent naming the app's WeChat entry component
 * resolves through the package manager to WXEntryActivity. It also checks that the manifest
 * exports the activity so an outside app may start it, and that creating it already leaves it
 * finishing.
 */
package com.brirozo.globalonline.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatCallbackReachesExportedActivityWhichFinishes() {
        Intent intent = new Intent().setComponent(new ComponentName("com.brirozo.globalonline",
                "com.brirozo.globalonline.wxapi.WXEntryActivity"));
        // With no matching manifest entry this gives null, and the next line fails the test.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        ActivityInfo activity = info.activityInfo;
        assertEquals(WXEntryActivity.class.getName(), activity.name);
        assertTrue(activity.exported);

        // Only create() is driven, so this passes only if finish() is called from onCreate.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }
}
