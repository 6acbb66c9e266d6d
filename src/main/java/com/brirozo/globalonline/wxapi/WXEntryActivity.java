/*
 * Provides the WeChat callback activity, with all behaviour inherited from AbsWXCallbackActivity.
 */
package com.brirozo.globalonline.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
