/*
 * Groups string fields with a User ranking entry and a RankUserMode; every field is public and set
 * directly.
 */
package bravario.com.bravario.mode;

public class PointRankMode {

    public String code;
    public User userMode;
    public RankUserMode userAccountMode;
    public String userAccounts;
    public String user;
    public String endTime;
    public class User {
        public int ranking;
        public String imageUrl;
        public int pointScore;
    }
}
