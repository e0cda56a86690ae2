/*
 * Extends the web screen with an optional share button. When the launching intent has isShare set
 * to true, onCreate creates a ShareUtil and puts a share icon on the right of the title bar.
 * Tapping the icon builds a dialog at the bottom of the screen with three platform buttons and a
 * cancel button; a platform button works only if its target app is installed. A chosen platform
 * receives the app name, the page title and the URL from the intent extras.
 */
package bravario.com.bravario.activity;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivetia.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.util.ShareUtil;

import bravario.com.bravario.wangkai.activity.WebActivity;

/**
 * 网页 (extras "title", "url") that, with the extra "isShare", has a share icon opening the share
 * dialog of 关于我们 for this page.
 */
public class ShareWebViewActivity extends WebActivity {

    private ShareUtil shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the only place shareHelper is created, and the icon and its listener are only
        // set here, so the share dialog can only be opened when the extra is true.
        if (getIntent().getBooleanExtra("isShare", false)) {
            shareHelper = new ShareUtil(this);
            setRightImage(R.drawable.sharebtn);
            setRightImageClickListener(v -> showShareDialog());
        }
    }

    private void showShareDialog() {
        final Dialog dlg = new Dialog(this, R.style.Dialog_share);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        // A minimum width far beyond any screen stretches the content to the widest the dialog
        // window allows.
        layout.setMinimumWidth(10000);
        boolean isSinaInstalled = isAppInstalled("com.sina.weibo");
        // The second and third buttons below share this one check because they go to the same app.
        boolean isWxInstalled = isAppInstalled("com.tencent.mm");
        bindShare(dlg, (ImageView) layout.findViewById(R.id.sina), isSinaInstalled, R.drawable.sina_on, R.drawable.sina_off, SHARE_MEDIA.SINA);
        bindShare(dlg, (ImageView) layout.findViewById(R.id.weixin), isWxInstalled, R.drawable.weixin_on, R.drawable.weixin_off, SHARE_MEDIA.WEIXIN);
        bindShare(dlg, (ImageView) layout.findViewById(R.id.wxcircle), isWxInstalled, R.drawable.weixin_circle_on, R.drawable.weixin_circle_off, SHARE_MEDIA.WEIXIN_CIRCLE);
        layout.findViewById(R.id.canclebtn).setOnClickListener(v -> dlg.cancel());
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * An installed app gets its "on" icon and shares the page; otherwise the icon stays "off".
     */
    private void bindShare(final Dialog dlg, ImageView view, boolean installed, int onRes, int offRes, final SHARE_MEDIA media) {
        view.setImageResource(installed ? onRes : offRes);
        if (installed) {
            view.setOnClickListener(v -> {
                // The app name becomes the share title, the page title the text and the page URL
                // the link, and ShareUtil joins the three into one text.
                shareHelper.share(media, getString(R.string.app_name), getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
                dlg.cancel();
            });
        }
    }

    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is read as false.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
