package app.util;

import android.text.Html;

public class StringUtil2 {

    /**
     * The text of an HTML fragment: tags dropped, entities such as &nbsp; decoded, trimmed; "" for
     * null.
     */
    public static String toPlainText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString()
                .replace('\uFFFC', ' ')
                .replace('\u00A0', ' ')
                .trim();
    }
}
