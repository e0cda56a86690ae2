/*
 * Groups a user's point history into seven named lists of UserPointItemBean records.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

/**
 * Each list has no default, so every one of the seven keys must appear when decoding.
 */
@Serializable
data class UserPointBean(var apoint: List<UserPointItemBean>,
                         var epoint: List<UserPointItemBean>,
                         var ipoint: List<UserPointItemBean>,
                         var lpoint: List<UserPointItemBean>,
                         var spoint: List<UserPointItemBean>,
                         var tpoint: List<UserPointItemBean>,
                         var xxspoint: List<UserPointItemBean>)
