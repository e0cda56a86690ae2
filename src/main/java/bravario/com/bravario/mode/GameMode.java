/*
 * Gson target for the game list reply: a code plus a list of games, each giving a link address, a
 * name and an image path.
 */
package bravario.com.bravario.mode;

import java.util.List;

/**
 * Game list of the Message tab (appGameService!doGetGameList.do).
 */
public class GameMode {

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
        private String linkUrl;
        private String gameName;
        private String imgPath;

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getGameName() {
            return gameName;
        }

        public String getImgPath() {
            return imgPath;
        }
    }
}
