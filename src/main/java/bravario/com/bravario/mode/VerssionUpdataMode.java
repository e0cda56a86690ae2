/*
 * Pairs a string code with version details: file name, maximum version, update method and info.
 */
package bravario.com.bravario.mode;

public class VerssionUpdataMode {

    public String code;
    public VerisonMessage data;


    public class VerisonMessage{

        public String fileName;
        public String maxVersion;
        public String updateMethod;
        public String uploadInfo;
    }
}
