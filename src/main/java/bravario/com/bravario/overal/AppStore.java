/*
 * Holds the app's shared state as public static fields, so every class that reads or writes them
 * works on one copy for the life of the process. The fields are grouped into user session, general
 * lists, courseware, practice, exam and version data. Most list fields have a companion field
 * named with a Cache suffix that holds the same element type. The only logic is getUserAccount,
 * which picks an account from guestMode and the logged-in user.
 */
package bravario.com.bravario.overal;

import bravario.com.bravario.activity.CommonActivity;
import bravario.com.bravario.mode.ExamAnswerMode;
import bravario.com.bravario.mode.ExamInfoMode;
import bravario.com.bravario.mode.ExamMode;
import bravario.com.bravario.mode.ExamQuestionMode;
import bravario.com.bravario.mode.KeJianListRequestMode;
import bravario.com.bravario.mode.LianXiAnswerMode;
import bravario.com.bravario.mode.LianXiDaAnMode;
import bravario.com.bravario.mode.UserMode;
import bravario.com.bravario.mode.VerssionUpdataMode;

import java.util.List;
import java.util.Map;

public class AppStore {

    // ======================== 基础常量 ========================

    public static final String appKey = "YOUR_APP_KEY";
    public static final String defaultAccount = "appuser";
    /**
     * Defaults to false, so getUserAccount reads currentUser until guest mode is switched on.
     */
    public static boolean guestMode;

    // ======================== 通用状态 ========================

    public static int pageIndex = 0;

    /**
     * Starts at -1, which lies outside every valid list index, unlike pageIndex and index, which
     * start at 0.
     */
    public static int selectedIndex = -1;

    /** 当前 Activity 实例 */
    public static CommonActivity currentActivity;

    // ======================== 用户与会话信息 ========================

    /** 当前登录用户信息 */
    public static UserMode currentUser;

    public static String sessionId;

    /**
     * 获取当前用户账号。
     * 游客模式下返回默认账号，否则返回登录账号。
     */
    public static String getUserAccount() {
        // When guestMode is false, currentUser and its data must already be set, or this throws
        // NullPointerException; in guest mode currentUser is never read, so it may be null.
        return guestMode ? defaultAccount : currentUser.data.userAccount;
    }

    // ======================== 通用数据 ========================

    public static String searchKeyword = "";

    public static boolean isLoading = false;

    public static long lastUpdateTime = 0L;

    public static Map<String, String> keyValues;

    public static List<String> strings;

    public static List<String> stringsCache;

    public static List<Integer> indexList;

    public static List<Integer> indexListCache;

    // ======================== 课件相关数据 ========================

    /** 课件列表 */
    public static List<KeJianListRequestMode> kejianRequests;

    /**
     * Pairs with kejianRequests as its cache, even though the names differ; both hold
     * KeJianListRequestMode.
     */
    public static List<KeJianListRequestMode> myRequestsCache;

    // ======================== 练习相关数据 ========================

    public static boolean submitedAnswer = false;

    public static List<LianXiDaAnMode> lianXiDaAnModes;

    public static List<LianXiDaAnMode> lianXiDaAnModesCache;

    public static List<LianXiAnswerMode> lianXiAnswerModes;

    public static List<LianXiAnswerMode> lianXiAnswerModesCache;

    // ======================== 考试相关数据 ========================

    public static String remoteExamUrl = "";

    /** 试卷列表 */
    public static List<ExamInfoMode> examInfos;

    public static List<ExamInfoMode> examInfosCache;

    /** 当前考试 */
    public static ExamMode exam;

    /** 考试题目列表 */
    public static List<ExamQuestionMode> questions;

    public static List<ExamQuestionMode> questionsCache;

    public static int index;

    public static List<Boolean> selectedOpt;

    public static List<Boolean> selectedOptCache;

    /** 答案列表 */
    public static List<ExamAnswerMode> answers;

    public static List<ExamAnswerMode> answersCache;

    public static long examStartTime;

    // ======================== 版本与其他状态 ========================

    public static boolean offlineMode = false;

    public static String indexTitle = "";

    /** 版本更新信息 */
    public static VerssionUpdataMode versionUpdata;
}
