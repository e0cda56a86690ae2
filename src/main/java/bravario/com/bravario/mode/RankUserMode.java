/*
 * Holds a list of userAcount entries, each with name, image URL, score and ranking.
 */
package bravario.com.bravario.mode;

import java.util.List;

public class RankUserMode {
    public List<userAcount> list;

    public class userAcount {
        public int pointScore;
        public int ranking;
        public String imageUrl;
        public String userName;
    }
}
