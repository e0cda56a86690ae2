/*
 * Serializable key/value record holding a userPriont list of UserPointItemBean entries.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class UserPointListBean(
        var key:String,
        var value: String,
        var userPriont: List<UserPointItemBean>
)
