/*
 * Holds static state shared across the app's screens: the logged-in user, user info, exam question
 * and answer lists, answer-card state and practice answers. Nothing here fills the lists, so
 * callers must assign them before they are read.
 */
package com.mivetia.overall;

import com.mivetia.mode.ExamAnswerMode;
import com.mivetia.mode.ExamInfoMode;
import com.mivetia.mode.ExamQuestionMode;
import com.mivetia.mode.LianXiDaAnMode;
import com.mivetia.mode.UserMode;

import java.util.List;
import java.util.Map;

/**
 * 软件存储类
 */
public class AppStore {
    public static UserMode user;//登陆信息
    public static Map<String, String> userInfo;//用户信息

    /**
     * 习题页存储信息
     */
    public static int randomSize;//随机数
    public static List<ExamQuestionMode> TiMuXinXi;//题目信息
    public static List<ExamInfoMode> ExamInfo;//习题页存储答案信息
    public static List<ExamAnswerMode> answerList;//保存所有答案
    public static List<Integer> DaTiKaJieGuo;//答题卡页面设配器选中状态
    /**
     * Starts at -1, which is outside every valid list index, until a position is stored.
     */
    public static int answerCardSelect = -1;//答题卡答案选中位置

    /**
     * 练习页存储信息
     */
    public static List<LianXiDaAnMode> LianXiAnswer;
}
