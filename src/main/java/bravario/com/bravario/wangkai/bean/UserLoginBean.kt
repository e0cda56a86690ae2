/*
 * Holds the fields of a logged-in user account as decoded by kotlinx.serialization, with every
 * field a String except aliasCode.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class UserLoginBean(var aliasCode: @Contextual Any,
                         var areaCode: String,
                         var domainCode: String,
                         var id: String,
                         var lockFlag: String,
                         var passwordLevel: String,
                         var politicsCode: String,
                         var rankId: String,
                         var roleId: String,
                         var sid: String,
                         var userAccount: String,
                         var userBinDingType: String,
                         var userBindingType: String,
                         var userName: String,
                         var userType: String)
