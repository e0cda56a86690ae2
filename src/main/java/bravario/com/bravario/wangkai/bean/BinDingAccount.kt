/*
 * Serializable pair of domainCode and userAccount strings, both required.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class BinDingAccount(var domainCode: String, var userAccount: String)
