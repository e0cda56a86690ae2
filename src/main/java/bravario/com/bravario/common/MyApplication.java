/*
 * Application subclass that gives static access to itself and its context, and keeps the
 * login_info preferences: the saved account and password, the privacy-consent flag, and the
 * first-launch and first-exam flags. onCreate reads the saved account to set AppState.guestMode,
 * and saveLogin and clearLoginInfo keep the instance's userid field in step with the preferences.
 * It also runs the repeating trial reminder, starts the analytics library and the request queue
 * later on, and supplies the database config for each account.
 */
package bravario.com.bravario.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.x;

import java.util.Timer;
import java.util.TimerTask;

import app.AppConfig;
import app.state.AppState;
import app.util.VolleyService;

import bravario.com.bravario.mode.UserInfo;

/**
 * 应用的Application：全局Context、保存的登录帐号、隐私协议与首次使用标记、当前帐号的数据库配置
 */
public class MyApplication extends Application {
    private static final String PREFS_NAME = "login_info";
    private static final String KEY_USERID = "userid";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_HOME_OPENED = "home_opened";
    private static final String KEY_FIRST_EXAM = "first_exam";
    /** 试用帐号提醒的间隔 */
    private static final long TRIAL_REMIND_PERIOD = 10 * 60 * 1000L;

    private static MyApplication instance;
    private static Context context;
    private static Timer trialTimer;

    /** 当前帐号的数据库配置，由BaseActivity按帐号创建 */
    public static DbManager.DaoConfig daoConfig;

    /** 保存的帐号，与getUserInfo().userid相同 */
    public String userid = "";

    private boolean componentsInited = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The static getters and getPreferences rely on context, so they work only after this line
        // has run.
        context = getApplicationContext();
        userid = getUserInfo().userid;
        // At startup guest mode follows the saved account and is on only when that account equals
        // AppState.GUEST_ACCOUNT.
        AppState.guestMode = AppState.GUEST_ACCOUNT.equals(userid);
        x.Ext.init(this);
        x.Ext.setDebug(AppConfig.isDebug);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存的帐号和密码；未保存时两项都是""
     */
    public static UserInfo getUserInfo() {
        SharedPreferences preferences = getPreferences();
        UserInfo userInfo = new UserInfo();
        userInfo.userid = preferences.getString(KEY_USERID, "");
        userInfo.password = preferences.getString(KEY_PASSWORD, "");
        return userInfo;
    }

    public static UserInfo getLoginInfo() {
        return getUserInfo();
    }

    /**
     * 试用模式跟随保存的帐号：保存试用帐号时为试用模式，保存其他帐号时结束试用（启动时同样由保存的帐号决定）
     */
    public static void saveLogin(String userid, String password) {
        // commit writes synchronously, so the saved account is on disk before the caller goes on.
        getPreferences().edit().putString(KEY_USERID, userid).putString(KEY_PASSWORD, password).commit();
        instance.userid = userid;
        AppState.guestMode = AppState.GUEST_ACCOUNT.equals(userid);
    }

    public static void saveLoginInfo(String userid, String password) {
        saveLogin(userid, password);
    }

    /**
     * 退出登录只清除保存的帐号密码，不删除任何历史数据
     */
    public static void clearLoginInfo() {
        // AppState.guestMode is left as it was, and the privacy, first-launch and first-exam flags
        // stay stored.
        getPreferences().edit().remove(KEY_USERID).remove(KEY_PASSWORD).commit();
        instance.userid = "";
    }

    public static boolean hasSavedUser() {
        // A cleared or never-saved account reads as "", which counts as no saved user.
        return !getUserInfo().userid.isEmpty();
    }

    public static boolean isPrivacyAgreed() {
        return getPreferences().getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        getPreferences().edit().putBoolean(KEY_PRIVACY_AGREED, agreed).commit();
    }

    /**
     * 首次启动时为true（进入引导页），之后一直为false
     */
    public static boolean shouldOpenHome() {
        // The flag is read and set in one call, so only the first call ever returns true and later
        // calls, even in the same launch, return false.
        boolean first = !getPreferences().getBoolean(KEY_HOME_OPENED, false);
        if (first) {
            getPreferences().edit().putBoolean(KEY_HOME_OPENED, true).commit();
        }
        return first;
    }

    public static boolean isFirstExam() {
        // This defaults to true until markFirstExamDone stores false.
        return getPreferences().getBoolean(KEY_FIRST_EXAM, true);
    }

    public static void markFirstExamDone() {
        getPreferences().edit().putBoolean(KEY_FIRST_EXAM, false).commit();
    }

    /**
     * 试用帐号登录后定时在当前页面弹出试用提醒，退出试用后停止
     */
    public static void scheduleUsageReport() {
        // Any previous timer is cancelled, so repeated calls never leave two reminders running.
        if (trialTimer != null) {
            trialTimer.cancel();
        }
        // This is a daemon timer; the first reminder comes one period after scheduling and then
        // every 600000 ms, that is every 10 minutes.
        trialTimer = new Timer(true);
        trialTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once guest mode has ended, the task cancels itself at its next run; otherwise
                // the screen held in AppState.activity, if there is one, shows the reminder.
                if (!AppState.guestMode) {
                    cancel();
                } else if (AppState.activity != null) {
                    AppState.activity.showTrialDialog();
                }
            }
        }, TRIAL_REMIND_PERIOD, TRIAL_REMIND_PERIOD);
    }

    /**
     * 同意隐私政策后初始化第三方组件；页面统计由各页面的onPageStart/onPageEnd手动记录
     */
    public void initComponents() {
        // The flag makes the body run only once per process, and later calls return at once.
        if (componentsInited) {
            return;
        }
        componentsInited = true;
        // Automatic activity duration tracking is turned off, so pages are counted only by the
        // manual calls.
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 同意隐私政策后启动网络请求队列
     */
    public void initServices() {
        VolleyService.prepareQueue(this);
    }

    /**
     * BaseActivity创建当前帐号的配置之前，用同名同版本的默认配置
     */
    public DbManager.DaoConfig getDaoConfig() {
        // Once BaseActivity has set daoConfig it is returned; before that, a new default config is
        // built on each call.
        if (daoConfig != null) {
            return daoConfig;
        }
        // The database lives in the app's external files directory and its name has the saved
        // account appended, e.g. account "u1" gives "faxuan_dbu1", at version 10.
        return new DbManager.DaoConfig()
                .setDbDir(getExternalFilesDir(""))
                .setDbName("faxuan_db" + getUserInfo().userid)
                .setDbVersion(10);
    }
}
