/*
 * Models a notes response as a three-level tree: a code, a message and a total wrap a list of
 * DataBean courses, each course lists CourseNotesBean coursewares, and each courseware lists
 * CourseWareNotesBean notes. Every level implements Serializable, so the whole tree can go through
 * Java serialization. Each nested class compares and hashes field by field and prints its children
 * in toString. Equality and hashing recurse down through the lists, so two trees are equal only
 * when every course, courseware and note matches in order.
 */
package bravario.com.bravario.mode;

import java.io.Serializable;
import java.util.List;

public class NoteList implements Serializable {

    private int code;
    private String msg;
    /**
     * total is a String rather than a number, and nothing here checks it against the size of data.
     */
    private String total;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Joins each field into one string; data is printed with List.toString, which calls
        // DataBean.toString for each element, so the output holds the full tree down to single
        // notes.
        return "NoteList{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", total=" + total +
                ", data=" + data +
                '}';
    }

    /**
     * A static nested class, so an instance needs no outer NoteList; each one holds a course, its
     * note count as a String and its courseware groups.
     */
    public static class DataBean implements Serializable {

        private String courseId;
        private String courseName;
        private String courseNoteCount;
        private List<CourseNotesBean> courseNotes;

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCourseNoteCount() {
            return courseNoteCount;
        }

        public void setCourseNoteCount(String courseNoteCount) {
            this.courseNoteCount = courseNoteCount;
        }

        public List<CourseNotesBean> getCourseNotes() {
            return courseNotes;
        }

        public void setCourseNotes(List<CourseNotesBean> courseNotes) {
            this.courseNotes = courseNotes;
        }

        /**
         * Equal only to another DataBean of exactly the same runtime class. courseId, courseName
         * and courseNoteCount are compared as strings in that order, stopping at the first
         * difference. Then courseNotes is compared with List.equals, which pairs elements in order
         * using CourseNotesBean.equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            DataBean dataBean = (DataBean) obj;

            if (!courseId.equals(dataBean.courseId)) return false;
            if (!courseName.equals(dataBean.courseName)) return false;
            if (!courseNoteCount.equals(dataBean.courseNoteCount))
                return false;
            return courseNotes.equals(dataBean.courseNotes);

        }

        /**
         * Folds the four field hashes with multiplier 31 in the order equals compares them, so
         * equal beans hash alike. For example, field hashes 1, 2, 3 and 4 give
         * ((1*31+2)*31+3)*31+4 = 31810. The list hash depends on each element's hashCode, so
         * changing any nested note changes this value.
         */
        @Override
        public int hashCode() {
            int result = courseId.hashCode();
            result = 31 * result + courseName.hashCode();
            result = 31 * result + courseNoteCount.hashCode();
            result = 31 * result + courseNotes.hashCode();
            return result;
        }

        /**
         * Only courseId and courseName are quoted; courseNotes is expanded through each
         * CourseNotesBean.toString.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "courseId='" + courseId + '\'' +
                    ", courseName='" + courseName + '\'' +
                    ", courseNoteCount=" + courseNoteCount +
                    ", courseNotes=" + courseNotes +
                    '}';
        }

        /**
         * One courseware within a course: its id, its name, its note count as a String and the
         * notes taken on it.
         */
        public static class CourseNotesBean implements Serializable {

            private String courseWareId;
            private String courseWareName;
            private String courseWareNoteCount;
            private List<CourseWareNotesBean> courseWareNotes;

            public String getCourseWareId() {
                return courseWareId;
            }

            public void setCourseWareId(String courseWareId) {
                this.courseWareId = courseWareId;
            }

            public String getCourseWareName() {
                return courseWareName;
            }

            public void setCourseWareName(String courseWareName) {
                this.courseWareName = courseWareName;
            }

            public String getCourseWareNoteCount() {
                return courseWareNoteCount;
            }

            public void setCourseWareNoteCount(String courseWareNoteCount) {
                this.courseWareNoteCount = courseWareNoteCount;
            }

            public List<CourseWareNotesBean> getCourseWareNotes() {
                return courseWareNotes;
            }

            public void setCourseWareNotes(List<CourseWareNotesBean> courseWareNotes) {
                this.courseWareNotes = courseWareNotes;
            }

            /**
             * Uses the same scheme as DataBean.equals one level down: an exact class match, then
             * three string fields in order, then the note list element by element through
             * CourseWareNotesBean.equals.
             */
            @Override
            public boolean equals(Object obj) {
                if (this == obj) return true;
                if (obj == null || getClass() != obj.getClass()) return false;

                CourseNotesBean that = (CourseNotesBean) obj;

                if (!courseWareId.equals(that.courseWareId)) return false;
                if (!courseWareName.equals(that.courseWareName)) return false;
                if (!courseWareNoteCount.equals(that.courseWareNoteCount))
                    return false;
                return courseWareNotes.equals(that.courseWareNotes);

            }

            /**
             * Combines the four hashes in equals order with factor 31, so two equal coursewares
             * always give the same value.
             */
            @Override
            public int hashCode() {
                int result = courseWareId.hashCode();
                result = 31 * result + courseWareName.hashCode();
                result = 31 * result + courseWareNoteCount.hashCode();
                result = 31 * result + courseWareNotes.hashCode();
                return result;
            }

            /**
             * Quotes all three string fields and expands each note through its own toString.
             */
            @Override
            public String toString() {
                return "CourseNotesBean{" +
                        "courseWareId='" + courseWareId + '\'' +
                        ", courseWareName='" + courseWareName + '\'' +
                        ", courseWareNoteCount='" + courseWareNoteCount + '\'' +
                        ", courseWareNotes=" + courseWareNotes +
                        '}';
            }

            /**
             * A single note, the leaf of the tree, with its creation time, text and id, all held
             * as strings.
             */
            public static class CourseWareNotesBean implements Serializable {

                private String createTime;
                private String noteContent;
                private String noteId;

                public String getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(String createTime) {
                    this.createTime = createTime;
                }

                public String getNoteContent() {
                    return noteContent;
                }

                public void setNoteContent(String noteContent) {
                    this.noteContent = noteContent;
                }

                public String getNoteId() {
                    return noteId;
                }

                public void setNoteId(String noteId) {
                    this.noteId = noteId;
                }

                /**
                 * Two notes match only when createTime, noteContent and noteId are all equal as
                 * strings, checked in that order; a matching note id alone is not enough.
                 */
                @Override
                public boolean equals(Object obj) {
                    if (this == obj) return true;
                    if (obj == null || getClass() != obj.getClass()) return false;

                    CourseWareNotesBean that = (CourseWareNotesBean) obj;

                    if (!createTime.equals(that.createTime)) return false;
                    if (!noteContent.equals(that.noteContent)) return false;
                    return noteId.equals(that.noteId);

                }

                /**
                 * Folds three hashes with factor 31; field hashes 1, 2 and 3 give (1*31+2)*31+3 =
                 * 1026. Any field used in equals must stay in this sum so that equal notes keep
                 * hashing alike.
                 */
                @Override
                public int hashCode() {
                    int result = createTime.hashCode();
                    result = 31 * result + noteContent.hashCode();
                    result = 31 * result + noteId.hashCode();
                    return result;
                }

                /**
                 * Prints all three fields quoted, and this text is what appears inside the
                 * toString output of the enclosing levels.
                 */
                @Override
                public String toString() {
                    return "CourseWareNotesBean{" +
                            "createTime='" + createTime + '\'' +
                            ", noteContent='" + noteContent + '\'' +
                            ", noteId='" + noteId + '\'' +
                            '}';
                }
            }
        }
    }
}
