/*
 * Stand-in for the share/sign-in module's WeChat callback base, which no registry serves:
 * the entry activity that WeChat opens takes the intent and closes.
 */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
