/*
 * Holds a category value and key, with a list of child entries of type
 * PointList.DataBean.pointBean.
 */
package bravario.com.bravario.mode;

import java.util.List;

/**
 * 课程分类
 */

public class PointData {
    public String value;
    public String key;
    public List<PointList.DataBean.pointBean> childlist;
}
