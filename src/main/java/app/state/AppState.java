/*
 * Holds the app's shared state as public static fields that any screen reads and writes directly:
 * the signed-in user, course and practice lists, search parameters, and question selections with
 * their flags. Fields start at null, false, 0 or their given defaults and keep their values
 * process-wide until overwritten. getUserAccount picks between the guest account and the current
 * user's account.
 */
package app.state;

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

/**
 * 应用全局状态管理
 */

public class AppState {
	public static int pageIndex;  //课件当前的页码
	public static boolean isSyning = false;  //是否正在同步
	public static UserMode currentUser;  //当前用户信息
	public static String currentUrl;  //当前网址
	public static String searchKeyword = "";  //搜索关键字
	public static VerssionUpdataMode updataMode; //app 更新信息
	public static ExamMode currentExam;

	/**
	 * Set to true by ThemeUtil.setTheme whenever a theme is saved.
	 */
	public static boolean dirty = false;
	public static long timestamp = 0;
	public static long lastTimestamp;

	public static List<KeJianListRequestMode> courseList; //课件列表
	public static List<KeJianListRequestMode> courseRequests; //课件列表

	//课件列表搜索参数
	public static Map<String, String> params;
	public static String keyword = "";
	public static int selectedIndex = -1;
	public static List<String> tagList;  //课件标签列表
	public static List<String> names;  //选题列表选题名称列表
	public static List<Boolean> answerFlags;  //选题列表  答题/错题 标志列表
	public static List<Boolean> checkStates;  //选题列表扣分项状态
	public static String text = "";  //选题列表概述

	public static List<ExamQuestionMode> questionList;
	public static List<ExamAnswerMode> answerList;
	public static List<ExamInfoMode> infoList;
	public static List<Integer> idList;  //选择题目ID列表
	public static int position;  //选择题目列表中当前题目序号

	/**
	 * A second group of question, answer, info and id lists, kept apart from the group above.
	 */
	public static List<ExamQuestionMode> examQuestionList;
	public static List<ExamAnswerMode> examAnswerList;
	public static List<ExamInfoMode> examInfoList;
	public static List<Integer> examIdList;

	public static List<LianXiAnswerMode> practiceResults; //练习回传结果
	public static List<LianXiDaAnMode> practiceAnswers;  //练习答案
	public static List<LianXiDaAnMode> practiceList;  //练习列表
	public static List<LianXiAnswerMode> practiceAnswerList;  //练习答案列表

	public static CommonActivity activity;
	public static boolean	needRefresh = false;

	public static boolean	guestMode = false;

	/**
	 * Account name that getUserAccount returns in guest mode.
	 */
	public static final String GUEST_ACCOUNT = "appuser";
	public static final String APP_CODE="YOUR_APP_CODE";

	/**
	 * In guest mode currentUser is never read; otherwise currentUser and its data must be set, or
	 * this throws NullPointerException.
	 */
	public static String getUserAccount(){
		return guestMode?GUEST_ACCOUNT:currentUser.data.userAccount;
	}
}
