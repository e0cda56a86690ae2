/*
 * Holds one ResourceUrl string nested inside a WelcomData object.
 */
package bravario.com.bravario.mode;

public class WelcomPicMode {

    public WelcomData data;
    public class WelcomData{
        public String ResourceUrl;
    }


}
