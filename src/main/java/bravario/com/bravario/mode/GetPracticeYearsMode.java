/*
 * Gson reply with a code kept as text and a list of integer values under data.
 */
package bravario.com.bravario.mode;

import java.util.List;

public class GetPracticeYearsMode {

    private String code;
    private String msg;
    private List<Integer> data;

    public String getCode() {
        return code;
    }

    public List<Integer> getData() {
        return data;
    }
}
