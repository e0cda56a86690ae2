package bravario.com.bravario.mode;

/**
 * Front theme (baseThemeService!doGetFrontTheme.do). DataBean is kept in prefs as JSON by PrefUtil2.
 */
public class FrontThemeMode {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A full-width "，" splits the name onto two title lines.
         */
        private String themeName;
        private String organizer;//主办
        private String sponsor;//协办

        public String getThemeName() {
            return themeName;
        }

        public String getOrganizer() {
            return organizer;
        }

        public String getSponsor() {
            return sponsor;
        }
    }
}
