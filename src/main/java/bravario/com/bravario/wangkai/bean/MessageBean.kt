/*
 * Pairs an integer code with a text message for kotlinx serialization.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class MessageBean(var code: Int,var msg:String): java.io.Serializable
