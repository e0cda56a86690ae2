/*
 * A small stand-in for Umeng Share's WeChat callback activity (com.umeng.socialize); no registry serves the
 * SDK. WeChat opens the app's WXEntryActivity, a subclass, to return a share result; the stand-in shares
 * through Android's chooser, so nothing returns and the activity just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
