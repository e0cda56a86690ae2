package com.mivetia.tools;

/**
 * 防止重复点击
 */
public class ClickUtils {

    static private long ClickTime = 0;

    public static boolean onClick() {
        boolean returns;
        if (System.currentTimeMillis() - ClickTime <= 100) {
            returns = false;
        } else {
            returns = true;
        }
        ClickTime = System.currentTimeMillis();
        return returns;
    }

}
