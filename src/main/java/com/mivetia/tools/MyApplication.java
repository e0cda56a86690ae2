/*
 * Static facade that forwards context, instance and login storage to the app's Application class,
 * and converts its user record into this package's UserInfo. It also keeps its own preference file
 * that records, per account, the last day a daily point was granted.
 */
package com.mivetia.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetia.bean.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局Context与保存的登录帐号；应用唯一的Application是bravario.com.bravario.common.MyApplication，这里只转给它
 */
public class MyApplication {
    private static final String PREFS_NAME = "pad_point";

    public static bravario.com.bravario.common.MyApplication getInstance() {
        return bravario.com.bravario.common.MyApplication.getInstance();
    }

    public static Context getContext() {
        return bravario.com.bravario.common.MyApplication.getContext();
    }

    /**
     * 保存的帐号和密码；未保存时两项都是""
     */
    public static UserInfo getUserInfo() {
        bravario.com.bravario.mode.UserInfo saved = bravario.com.bravario.common.MyApplication.getUserInfo();
        // A new object is built on each call, so changing the returned fields does not alter the
        // saved login.
        UserInfo userInfo = new UserInfo();
        userInfo.userid = saved.userid;
        userInfo.password = saved.password;
        return userInfo;
    }

    public static void Login(String userid, String password) {
        bravario.com.bravario.common.MyApplication.saveLogin(userid, password);
    }

    public static void Logout() {
        bravario.com.bravario.common.MyApplication.clearLoginInfo();
    }

    public static boolean isLogin() {
        return bravario.com.bravario.common.MyApplication.hasSavedUser();
    }

    /**
     * 当前帐号今天第一次调用时为true（每日一次的积分），当天之后的调用为false
     */
    public static boolean isGetPoint() {
        SharedPreferences preferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = getUserInfo().userid;
        // Example: the first call of a day for user A stores that date under A and returns true;
        // further calls that day return false, and the next day returns true again. The day comes
        // from the device clock.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (today.equals(preferences.getString(key, ""))) {
            return false;
        }
        // commit writes synchronously, so the date is stored before true is returned.
        preferences.edit().putString(key, today).commit();
        return true;
    }
}
