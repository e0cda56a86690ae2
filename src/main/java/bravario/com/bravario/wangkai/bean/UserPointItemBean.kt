/*
 * Carries one points entry with its date, both kept as strings.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class UserPointItemBean(var pointDate: String,
                             var points: String)
