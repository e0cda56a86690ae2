/*
 * Wraps a law detail record in a data field whose inner class holds the title, content, source,
 * image path and two time strings.
 */
package bravario.com.bravario.mode;

/**
 * 新闻法规详情
 */

public class MessageDetailLawMode {

    public MessageDetailLaw data;

    public class MessageDetailLaw {

        public String createTime;
        public String jpgPath;
        public String lawContent;
        public String lawSource;
        public String lawTitle;
        public String newsAuth;
        public String updateTime;
    }


}
