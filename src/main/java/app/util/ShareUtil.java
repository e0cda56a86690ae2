package app.util;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares the app's page through Umeng share, for the activity it was created with.
 */
public class ShareUtil {
    private Activity activity;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shares title, description and link as one text to the given platform.
     */
    public void share(SHARE_MEDIA platform, String title, String text, String url) {
        if (activity == null) {
            return;
        }
        new ShareAction(activity)
                .setPlatform(platform)
                .withText(title + "\n" + text + "\n" + url)
                .share();
    }

    /**
     * Nothing of the share comes back through the activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the activity when its screen is destroyed.
     */
    public void release() {
        activity = null;
    }
}
