/*
 * Sorts five lessons with mixed study times using StudyTimeComparator and checks only the
 * resulting times: the three filled times come newest first, followed by the empty and the null
 * one.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bravario.com.bravario.mode.LearnedCourseMode;

/** The learned-lessons list: newest study time first, rows without a time last. */
@RunWith(RobolectricTestRunner.class)
public class StudyTimeComparatorTest {

    @Test
    public void newestFirstEmptyLast() {
        List<LearnedCourseMode> list = new ArrayList<>();
        // Two times on the same day check that the hour decides and not just the date; "" and null
        // cover both kinds of missing time.
        for (String time : Arrays.asList("2024-03-01 08:00:00", "", "2024-11-20 09:30:00", null, "2024-11-20 21:05:00")) {
            LearnedCourseMode mode = new LearnedCourseMode();
            mode.setStudy_time(time);
            list.add(mode);
        }
        Collections.sort(list, new StudyTimeComparator());
        List<String> times = new ArrayList<>();
        for (LearnedCourseMode mode : list) {
            times.add(mode.getStudy_time());
        }
        assertEquals(Arrays.asList("2024-11-20 21:05:00", "2024-11-20 09:30:00", "2024-03-01 08:00:00"), times.subList(0, 3));
        // Expects "" before null; because Collections.sort is stable and "" came first, this also
        // passes when the comparator ranks the two as equal.
        assertEquals(Arrays.asList("", null), times.subList(3, 5));
    }
}
