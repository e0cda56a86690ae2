/*
 * Holds one question record (id, type, content, options) for kotlinx serialization.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class ExerInfoBean(var questionId:String,var type:String,var content:String,var options:String)
