/*
 * Holds one certificate entry for kotlinx serialization; every field, even the score and begin
 * time, is a plain string.
 */
package bravario.com.bravario.wangkai.bean

import kotlinx.serialization.Serializable

@Serializable
data class MyCertificateItemBean(var diplomaName:String,var diplomaPicturePath:String,var examBeginTime:String,var examDiplomaId:String,
                                 var examName:String,var examResultScore:String,var examid:String,var levelName:String,var userName:String)
