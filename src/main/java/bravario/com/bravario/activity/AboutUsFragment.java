/*
 * Builds the About screen: it shows the installed version name, a line of terms-and-privacy text
 * whose two phrases open web pages, three rows that switch the title bar to the contact, Weibo and
 * WeChat fragments, and a title-bar share icon. The share icon opens a bottom sheet whose buttons
 * work only for sharing apps found installed, and each button hands the same title, intro and link
 * to the ShareUtil instance. That ShareUtil is created in onCreateView, receives activity results
 * in onActivityResult and is released in onDestroy.
 */
package bravario.com.bravario.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivetia.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.util.ShareUtil;
import app.util.VersionUtil;

import bravario.com.bravario.fragment.BaseContentFragment;
import bravario.com.bravario.fragment.ContactUsFragment;
import bravario.com.bravario.wangkai.activity.WebActivity;

/**
 * 关于我们界面
 */
public class AboutUsFragment extends BaseContentFragment {
    private TextView versionText;

    private RelativeLayout wxLayout;
    private RelativeLayout sinaLayout;
    private RelativeLayout usLayout;
    private TextView agreementText;

    /**
     * Shared by the share dialog, onActivityResult and onDestroy; it is only assigned in
     * onCreateView, so the null checks elsewhere cover calls that come before the view exists.
     */
    public ShareUtil shareHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_about_us);
        shareHelper = new ShareUtil(getActivity());
        getTitleBar().setRightIcon(R.drawable.sharebtn);
        getTitleBar().setTitle("关于我们");
        versionText = findView(R.id.textview);
        agreementText = findView(R.id.tv_aggrement_privacy);
        wxLayout = findView(R.id.wx_layout);
        sinaLayout = findView(R.id.sina_layout);
        usLayout = findView(R.id.us_layout);
        wxLayout.setOnClickListener(v -> onWxClick(v));
        sinaLayout.setOnClickListener(v -> onSinaClick(v));
        usLayout.setOnClickListener(v -> onUsClick(v));

        // The label is the versionName from VersionUtil after a fixed prefix, e.g. a versionName
        // of 2.3.1 gives "知识课堂 V2.3.1".
        versionText.setText("知识课堂 V" + VersionUtil.getVersionName(getActivity()));
        // The right icon set above becomes the entry point to the share sheet.
        getTitleBar().setRightIconClick(view -> showShareDialog());

        setAgreementSpans();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.release();
        }
    }

    /**
     * Colours the whole agreement string, then lays one clickable span over each of the two
     * phrases, found with indexOf. The agreement_privacy string must contain both phrases exactly:
     * indexOf returns -1 for a missing phrase, and setSpan then throws on the negative start.
     */
    private void setAgreementSpans() {
        String strTotal = getResources().getString(R.string.agreement_privacy);
        String strService = getResources().getString(R.string.user_service_agreement_1);
        String strPrivacy = getResources().getString(R.string.privacy_policy_1);
        int mainColor = getResources().getColor(R.color.color_12A7E8);
        SpannableString spanString = new SpannableString(strTotal);
        spanString.setSpan(new ForegroundColorSpan(mainColor), 0, strTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startService = strTotal.indexOf(strService);
        ClickableSpan clickableSpanService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("用户服务协议", "http://xf.lawedu.example/bps/mobile/t/yhfw_1_t.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(clickableSpanService, startService, startService + strService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startPrivicy = strTotal.indexOf(strPrivacy);
        ClickableSpan clickableSpanPrivicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("隐私条款", "http://xf.lawedu.example/bps/mobile/t/ystk_1_t.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(clickableSpanPrivicy, startPrivicy, startPrivicy + strPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());//要让点击事件起作用必须要设置这句话
        // A transparent highlight stops a coloured box from flashing over a phrase when it is
        // tapped.
        agreementText.setHighlightColor(getResources().getColor(R.color.transparent));
        agreementText.setText(spanString);
    }


    /**
     * Reports whether a package is installed by asking PackageManager for its info; the
     * NameNotFoundException thrown for an unknown package maps to false.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens WebActivity with the page title and address passed as the title and url extras.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(getBaseActivity(), WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Builds the share sheet: the cancel text closes it, and each platform icon shows its on or
     * off drawable depending on whether that platform's app is installed. Only installed platforms
     * get a click listener, so an off icon does nothing, and a tap on a live icon shares and then
     * cancels the dialog.
     */
    public void showShareDialog() {
        final Dialog dlg = new Dialog(getActivity(), R.style.Dialog_share);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share, null);
        // An oversized minimum width makes the content stretch to the full width the dialog window
        // allows.
        layout.setMinimumWidth(10000);
        ImageView sina = (ImageView) layout.findViewById(R.id.sina);
        ImageView weixin = (ImageView) layout.findViewById(R.id.weixin);
        ImageView wxCircle = (ImageView) layout.findViewById(R.id.wxcircle);
        TextView cancleBtn = (TextView) layout.findViewById(R.id.canclebtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        dlg.show();
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("分享中，请稍后...");
        boolean isSinaInstalled = isAppInstalled(getActivity(), "com.sina.weibo");
        if (isSinaInstalled) {
            sina.setImageResource(R.drawable.sina_on);
            sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareHelper != null) {
                        shareHelper.share(SHARE_MEDIA.SINA, getString(R.string.app_name), getString(R.string.share_intro), "http://file.lawedu.example/app/html/weixin.html");
                    }
                    dlg.cancel();
                }
            });
        } else {
            sina.setImageResource(R.drawable.sina_off);
        }
        // WeChat and WeChat Moments are both enabled or both disabled by the one package check,
        // since they share the same app.
        boolean isWxInstalled = isAppInstalled(getActivity(), "com.tencent.mm");
        if (isWxInstalled) {
            weixin.setImageResource(R.drawable.weixin_on);
            wxCircle.setImageResource(R.drawable.weixin_circle_on);
            weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareHelper != null) {
                        shareHelper.share(SHARE_MEDIA.WEIXIN, getString(R.string.app_name), getString(R.string.share_intro), "http://file.lawedu.example/app/html/weixin.html");
                    }
                    dlg.cancel();
                }
            });
            wxCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareHelper != null) {
                        shareHelper.share(SHARE_MEDIA.WEIXIN_CIRCLE, getString(R.string.app_name), getString(R.string.share_intro), "http://file.lawedu.example/app/html/weixin.html");
                    }
                    dlg.cancel();
                }
            });

        } else {
            weixin.setImageResource(R.drawable.weixin_off);
            wxCircle.setImageResource(R.drawable.weixin_circle_off);
        }

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        // Anchors the window to the bottom edge with no horizontal offset and applies the changed
        // attributes before the content view is attached.
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * 联系我们
     */
    public void onUsClick(View v) {
        // Each of the three rows replaces the current content through the title bar instead of
        // starting a new activity.
        getTitleBar().switchFragment(new ContactUsFragment());
    }

    /**
     * 新浪
     */
    public void onSinaClick(View v) {
        getTitleBar().switchFragment(new WeiboFragment());
    }

    /**
     * 微信
     */
    public void onWxClick(View v) {
        getTitleBar().switchFragment(new WeixinShareFragment());
    }

    /**
     * Forwards every result to ShareUtil, so share flows that come back through an activity result
     * reach it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
