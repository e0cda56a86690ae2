/*
 * A small stand-in for Umeng Share's ShareAction (com.umeng.socialize); no registry serves the SDK. Instead
 * of the platform SDKs it hands the text to Android's share chooser (ACTION_SEND), titled with the platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, platform == null ? null : platform.getShowWord()));
    }
}
