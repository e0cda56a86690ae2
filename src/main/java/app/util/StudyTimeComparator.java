package app.util;

import android.text.TextUtils;

import bravario.com.bravario.mode.LearnedCourseMode;

import java.util.Comparator;

/**
 * Newest study_time first; rows without a time go last. The "yyyy-MM-dd HH:mm:ss" text sorts in
 * time order.
 */
public class StudyTimeComparator implements Comparator<LearnedCourseMode> {

    @Override
    public int compare(LearnedCourseMode a, LearnedCourseMode b) {
        String timeA = a.getStudy_time();
        String timeB = b.getStudy_time();
        if (TextUtils.isEmpty(timeA)) {
            return TextUtils.isEmpty(timeB) ? 0 : 1;
        }
        if (TextUtils.isEmpty(timeB)) {
            return -1;
        }
        return timeB.compareTo(timeA);
    }
}
