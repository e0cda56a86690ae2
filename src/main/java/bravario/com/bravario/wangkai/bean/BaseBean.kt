/*
 * Generic serializable envelope holding a code, a msg and a data payload of type T.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class BaseBean<T>(var code: Int, var data: T, var msg: String) : java.io.Serializable
