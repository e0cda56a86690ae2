/*
 * Builds the settings screen and wires each row to an action: confirming logout, clearing locally
 * stored study data, opening the update, feedback and about pages, and switching between the blue
 * and dark themes. onCreateView binds the views and sets the switch from the saved theme. It then
 * fills in the cache size and version label and starts a background version check that may reveal
 * a red dot. Theme changes and logout both leave the current activity: a theme change saves the
 * theme and restarts the activity, and logout opens the login screen.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.state.AppState;
import app.util.CacheUtils;
import app.util.BrightnessUtil;
import app.util.DialogUtils;
import app.util.JsonRequest;
import app.util.PrefUtil;
import app.util.PrefUtil2;
import app.util.ThemeUtil;
import app.util.VersionUtil;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.MessageDBMode;
import bravario.com.bravario.dbmode.PracticeDBMode;
import bravario.com.bravario.fragment.BaseContentFragment;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.mode.StudyMode;
import bravario.com.bravario.mode.VerssionUpdataMode;
import bravario.com.bravario.mode.examNotifyListMode;

import java.math.BigDecimal;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 设置界面
 */
public class SettingFragment extends BaseContentFragment {

    private RelativeLayout clearCacheLayout;                                                      //清除缓存条目
    private TextView cacheSizeText;                                                               //缓存大小文字
    private RelativeLayout updateVersionLayout;                                                   //检查更新条目
    private TextView versionCodeText;                                                             //版本号文本
    private TextView logoutButton;                                                                //退出登录按钮
    private Switch themeSwitch;                                                                   //日/夜间模式开关
    private int themeIndex;                                                                       //主题序号
    private RelativeLayout feedbackLayout;                                                        //意见反馈布局
    private RelativeLayout aboutUsLayout;                                                         //关于我们布局
    private Button actionButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_setting);
        getTitleBar().setTitle("设置");

        cacheSizeText = (TextView) findView(R.id.cachesize);
        clearCacheLayout = (RelativeLayout) findView(R.id.clear_cache);
        updateVersionLayout = (RelativeLayout) findView(R.id.update_version);
        versionCodeText = (TextView) findView(R.id.versioncode);
        logoutButton = (TextView) findView(R.id.loginout_btn);
        themeSwitch = (Switch) findView(R.id.switch_btn);
        feedbackLayout = (RelativeLayout) findView(R.id.my_yijian_layout);
        aboutUsLayout = (RelativeLayout) findView(R.id.my_aboutus_layout);

        // Guests have no session to end; INVISIBLE rather than GONE keeps the button's space, so
        // the layout does not shift.
        if (AppState.guestMode) {
            logoutButton.setVisibility(View.INVISIBLE);
        }

        //点击退出按钮
        logoutButton.setOnClickListener(view -> {
            confirmLogout();
        });

        //清除缓存
        clearCacheLayout.setOnClickListener(view -> {
            confirmClearCache();
        });

        //更新版本
        updateVersionLayout.setOnClickListener(view -> {
            openUpdatePage();
        });

        //夜间模式
        themeIndex = ThemeUtil.getTheme(getActivity());
        // The switch is set before its listener is attached below, so this initial setChecked
        // neither saves a theme nor restarts the activity. Any theme other than the blue one shows
        // as checked.
        if (themeIndex == R.style.AppTheme_Blue) {
            themeSwitch.setChecked(false);
        } else {
            themeSwitch.setChecked(true);
        }

        //夜间模式开启/关闭
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle saves the chosen theme before restarting, so the rebuilt screen is
                // created with the new theme.
                if (b) {
                    ThemeUtil.setTheme(getActivity(), R.style.AppTheme_Dark);
                    restartActivity();
                } else {
                    ThemeUtil.setTheme(getActivity(), R.style.AppTheme_Blue);
                    restartActivity();
                }
            }
        });
        cacheSizeText.setText(CacheUtils.getCacheSize(getActivity()));
        versionCodeText.setText("V" + VersionUtil.getVersionName(getActivity()) + "版");

        // Runs asynchronously; the red dot appears later, and only if the server reports a newer
        // version.
        checkVersion();

        //跳转到意见反馈界面
        feedbackLayout.setOnClickListener(view -> getTitleBar().switchFragment(new FeedbackFragment()));

        //跳转到关于我界面
        aboutUsLayout.setOnClickListener(view -> getTitleBar().switchFragment(new AboutUsFragment()));

        return rootView;
    }

    //检查版本信息
    private void checkVersion() {
        String url = "http://apps.lawstudy.example/appbss/service/applyService!doGetMessage.do?version=" + VersionUtil.getVersionName(getActivity()) + "&machineCode=100002";
        JsonRequest<VerssionUpdataMode> request = new JsonRequest<VerssionUpdataMode>(Request.Method.GET, url, VerssionUpdataMode.class, new Response.Listener<VerssionUpdataMode>() {
            @Override
            public void onResponse(VerssionUpdataMode response) {
                VerssionUpdataMode.VerisonMessage entitys = response.data;
                // The reply can arrive after the fragment has left its activity, and then there is
                // no context for the version lookup below.
                if (getActivity() == null) return;
                // A result above zero means the server's maxVersion is newer than the installed
                // version name, so the dot beside the update row is shown; an equal or older
                // version leaves it hidden.
                if (VersionUtil.compareVersions(entitys.maxVersion, VersionUtil.getVersionName(getActivity())) > 0) {
                    findView(R.id.version_redview).setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored and leave the dot hidden.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleyService.addToQueue(getActivity(), request);
    }

    public void openUpdatePage() {
        getTitleBar().switchFragment(new UpdateVersionFragment());
    }

    //确认退出
    public void confirmLogout() {
        DialogUtils.showTwoButtonDialog(getActivity(), "退出后不会删除任何历史数据，下次登录依然可以使用本账号", getString(R.string.ok), getString(R.string.cancel), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The stored sid is emptied and the login info cleared before LoginActivity
                // starts; the database is not touched, which matches the dialog text.
                PrefUtil2.commitString("sid", "");
                MyApplication.clearLoginInfo();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Finishing the instance from BaseActivity.getInstance() keeps Back on the login
                // screen from returning to it.
                BaseActivity.getInstance().finish();
            }
        }, null);
    }

    //确认清除缓存
    public void confirmClearCache() {
        DialogUtils.showPromptDialog(getActivity(), "您确定要清除应用缓存吗？", "（该操作会清除您本地保存的学习资料）", getString(R.string.ok), getString(R.string.cancel), new Runnable() {
            @Override
            public void run() {
                // The tables are emptied one after another. If one delete throws, the remaining
                // deletes, the cache wipe and the preference resets are skipped, but the toast and
                // the "0KB" label below still run.
                DbManager dbManager = x.getDb(((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
                try {
                    dbManager.delete(StudyMode.class);
                    dbManager.delete(KeJianListMode.class);
                    dbManager.delete(examNotifyListMode.class);
                    dbManager.delete(MessageDBMode.class);
                    dbManager.delete(PracticeDBMode.class);
                    CacheUtils.clearCache(getActivity());
                    // The keys carry the user id as a prefix, so only this user's settings are
                    // reset: theme to 0, brightness to BrightnessUtil's value, text size to 20.
                    PrefUtil.commitInt(getActivity(), MyApplication.getUserInfo().userid + "SettingPopup_Theme", 0);
                    PrefUtil.commitInt(getActivity(), MyApplication.getUserInfo().userid + "SettingPopup_Brightness",
                            BrightnessUtil.getBrightness(getActivity()));
                    PrefUtil.commitInt(getActivity(), MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity(), "清除完成", Toast.LENGTH_SHORT).show();
                // The label is set to "0KB" directly instead of being measured again.
                cacheSizeText.setText("0KB");
            }
        }, null, 1);


    }

    /**
     * 将大小除以1024后格式化为保留两位小数的KB字符串，不超过32.54时返回0KB
     */
    public static String formatCacheSize(double kbSize) {
        // For example, 51200 gives 50.0 and the result is "50.00KB", while 33000 gives about
        // 32.23, which is at or below the threshold and returns "0KB".
        double size = kbSize / 1024;
        if (size <= 32.54) {
            return "0KB";
        }
        // Building the BigDecimal from the Double.toString text makes rounding start from the
        // short decimal form. For example, 34000 / 1024 = 33.203125 rounds HALF_UP to "33.20KB".
        BigDecimal b = new BigDecimal(Double.toString(size));
        b = b.setScale(2, BigDecimal.ROUND_HALF_UP);

        return b.toPlainString() + "KB";
    }

    /**
     * 重启Activity来应用主题
     */
    protected void restartActivity() {
        // Reusing the current intent restarts the activity with its original extras. Transitions
        // are zeroed around both finish and start, so the theme switch shows without animation.
        Intent intent = getActivity().getIntent();
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        startActivity(intent);
    }

}
