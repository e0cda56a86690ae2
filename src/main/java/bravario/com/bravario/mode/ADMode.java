/*
 * Gson target for the ad banner reply: a code plus a list of banners, each giving a picture
 * address, a link address and a title.
 */
package bravario.com.bravario.mode;

import java.util.List;

/**
 * Ad banners of the My tab (advertService!getAdvertByAreaCode.do).
 */
public class ADMode {

    private int code;
    /**
     * Gson leaves this null when the reply has no data field, so callers check it before
     * iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String picUrl;
        private String linkUrl;
        private String advertTitle;

        public String getPicUrl() {
            return picUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getAdvertTitle() {
            return advertTitle;
        }
    }
}
