/*
 * Serializable per-question record of answer, questionID, result and userAnswer; the no-arg
 * constructor gives empty strings and zero.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class Data(var answer: String, var questionID: String, var result: Int, var userAnswer: String):java.io.Serializable {
    constructor() : this("", "",0,"")
}
