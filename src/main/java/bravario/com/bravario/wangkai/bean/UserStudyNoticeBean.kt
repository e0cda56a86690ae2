/*
 * Serializable notice record; note isUseTpoint is a String while isShowNotice is a real Boolean.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class UserStudyNoticeBean(
        var noticeContent: String,      //公告内容
        var totalPoint: String,         //目前的学分总数
        var xxNoticeContent: String,
        var isShowNotice: Boolean,
        var xxTotalPoint: String,
        var isUseTpoint: String
)
