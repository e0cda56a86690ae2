/*
 * Filters rapid repeat clicks: onClick returns false within 100 ms of the previous call and true
 * otherwise, and it records the time on every call.
 */
package com.mivetia.tools;

import app.util.TimeUtils;

/**
 * 防止重复点击
 */
public class ClickUtils {

    static private long ClickTime = 0;

    public static boolean onClick() {
        boolean returns;
        if (TimeUtils.getServerTimeMillis() - ClickTime <= 100) {
            returns = false;
        } else {
            returns = true;
        }
        ClickTime = TimeUtils.getServerTimeMillis();
        return returns;
    }

}
