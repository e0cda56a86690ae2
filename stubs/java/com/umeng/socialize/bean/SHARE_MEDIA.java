/*
 * A small stand-in for Umeng Share's platform list (com.umeng.socialize); no registry serves the SDK.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("新浪微博"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    /** The platform's name as shown to the user. */
    public String getShowWord() {
        return showWord;
    }
}
