/*
 * Holds a result made of an int code, a String msg and a DataBean, each read and written through
 * plain getters and setters. DataBean groups six lists of pointBean entries, one list per field,
 * and each pointBean pairs a pointDate string with a points string. Nothing here fills or checks
 * the values, so any list or field stays null until its setter runs, and callers must handle null
 * before iterating.
 */
package bravario.com.bravario.mode;

import java.util.List;

public class PointList {

    private int code;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so a DataBean can be built without a PointList; the six lists share one
     * element type and differ only by field.
     */
    public static class DataBean {
        private List<pointBean> apoint;
        private List<pointBean> epoint;
        private List<pointBean> ipoint;
        private List<pointBean> lpoint;
        private List<pointBean> spoint;
        private List<pointBean> tpoint;

        public List<pointBean> getApoint() {
            return apoint;
        }

        public List<pointBean> getEpoint() {
            return epoint;
        }

        public List<pointBean> getIpoint() {
            return ipoint;
        }

        public List<pointBean> getLpoint() {
            return lpoint;
        }

        public List<pointBean> getSpoint() {
            return spoint;
        }

        public List<pointBean> getTpoint() {
            return tpoint;
        }

        public void setApoint(List<pointBean> apoint) {
            this.apoint = apoint;
        }

        public void setEpoint(List<pointBean> epoint) {
            this.epoint = epoint;
        }

        public void setIpoint(List<pointBean> ipoint) {
            this.ipoint = ipoint;
        }

        public void setLpoint(List<pointBean> lpoint) {
            this.lpoint = lpoint;
        }

        public void setSpoint(List<pointBean> spoint) {
            this.spoint = spoint;
        }

        public void setTpoint(List<pointBean> tpoint) {
            this.tpoint = tpoint;
        }

        /**
         * Both values are kept as strings, so callers that need a number must parse points
         * themselves and handle text that does not parse.
         */
        public static class pointBean {

            private String pointDate;
            private String points;

            public String getPointDate() {
                return pointDate;
            }

            public String getPoints() {
                return points;
            }

            public void setPointDate(String pointDate) {
                this.pointDate = pointDate;
            }

            public void setPoints(String points) {
                this.points = points;
            }
        }
    }
}
