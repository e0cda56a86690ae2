/*
 * Serializable result holding counts, a code, a message and a Data list; the no-arg constructor
 * fills every field with empty defaults.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class CommitExamBean(var answerNum: Int, var code: Int, var data: MutableList<Data>, var isShowAnalysis: Boolean, var message: String) : java.io.Serializable {
    constructor() : this(0, 0, ArrayList(), false, "")
}
