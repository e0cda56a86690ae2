/*
 * Wraps one secret key string so kotlinx serialization can encode or decode it.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class SecretKeyBean(var secretKey:String)
