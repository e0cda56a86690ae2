/*
 * Gson reply whose data list holds IndustryData rows, which are also xUtils entities of
 * industry_table.
 */
package bravario.com.bravario.mode;

import java.util.List;

/**
 * Reply of industryService!getIndustryName.do.
 */
public class IndustryMode {

    private int code;
    private String msg;
    private List<IndustryData> data;

    public List<IndustryData> getData() {
        return data;
    }
}
