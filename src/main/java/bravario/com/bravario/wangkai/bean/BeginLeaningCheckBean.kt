/*
 * Serializable value holding a course id, courseware type and courseware id.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class BeginLeaningCheckBean(var courseId: Int, var courseWareType:Int, var coursewareId: String)
