/*
 * Lets the user replace their password with one that meets a complexity rule. The maximum length
 * for that rule arrives as the "passwordLength" intent extra. onCreate reads that limit before
 * building the hint texts. Both password fields report to this activity's TextWatcher, so the
 * submit button is enabled only while both hold non-blank text. On submit, the new password is
 * checked three ways: against the stored login password, against the confirmation, and against the
 * regex. The first failure is written to the prompt view. Only when all checks pass is the change
 * request sent with the decoded old password. A response code of 200 sets passwordLevel to "1",
 * stores the new password URL-encoded and closes the screen.
 */
package bravario.com.bravario.wangkai.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.mivetia.R
import app.util.ToastUtils
import bravario.com.bravario.activity.TitleBarActivity
import bravario.com.bravario.common.MyApplication
import bravario.com.bravario.wangkai.api.ApiClient
import bravario.com.bravario.wangkai.bean.MessageBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lib.app.base.net.observer.BaseObserver
import app.state.AppState
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

class StrongPasswordActivity : TitleBarActivity(), TextWatcher {

    private var titleView: TextView? = null
    private var newPasswordInput: EditText? = null
    private var confirmPasswordInput: EditText? = null
    private var toggleNewPasswordView: ImageView? = null
    private var toggleConfirmPasswordView: ImageView? = null
    private var promptView: TextView? = null
    private var submitButton: Button? = null
    /**
     * The 15 holds only until onCreate overwrites it with the intent extra, which falls back to 0
     * when absent.
     */
    private var passwordLength = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_strong_password)
        // Must be read before updateHints and isValidPassword, since both build their text and
        // pattern from this value.
        passwordLength = intent.getIntExtra("passwordLength", 0)
        setTitleText("修改密码")
        initViews()
        updateHints()
    }

    private fun initViews() {
        titleView = findViewById(R.id.title)
        newPasswordInput = findViewById(R.id.password1)
        confirmPasswordInput = findViewById(R.id.password2)
        toggleNewPasswordView = findViewById(R.id.view_password1)
        toggleConfirmPasswordView = findViewById(R.id.view_password2)
        promptView = findViewById(R.id.prompt)
        submitButton = findViewById(R.id.update_passwd)
        newPasswordInput?.addTextChangedListener(this)
        confirmPasswordInput?.addTextChangedListener(this)
    }

    private fun updateHints() {
        // The same hint text appears here three times and again in submitPassword, so a change to
        // the length rule must touch all of them as well as isValidPassword.
        titleView?.text = "密码为8-" + passwordLength + "位，需同时包含大小写字母、数字和英文符号"
        newPasswordInput?.hint="密码为8-" + passwordLength + "位，需同时包含大小写字母、数字和英文符号"
        confirmPasswordInput?.hint="密码为8-" + passwordLength + "位，需同时包含大小写字母、数字和英文符号"
    }

    fun onClick(v: View?) {
        when (v?.id) {
            R.id.view_password1 -> {
                // isSelected != true treats an unselected or missing toggle as false, so the first
                // tap selects it and masks the field; the next tap unselects it and shows plain
                // text.
                val selected = toggleNewPasswordView?.isSelected != true
                toggleNewPasswordView?.isSelected = selected
                // An unselected toggle shows the password in plain text
                newPasswordInput?.transformationMethod = if (!selected) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
            }

            R.id.view_password2 -> {
                val selected = toggleConfirmPasswordView?.isSelected != true
                toggleConfirmPasswordView?.isSelected = selected
                confirmPasswordInput?.transformationMethod = if (!selected) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
            }

            R.id.update_passwd -> submitPassword()
        }
    }

    private fun submitPassword() {
        // The stored password is URL-encoded (see saveLoginInfo below), so it is decoded before
        // comparing, e.g. a stored "Ab1%21" becomes "Ab1!".
        if (URLDecoder.decode(MyApplication.getLoginInfo().password, "UTF-8") == newPasswordInput?.text.toString().trim() ) {
            promptView?.text = "新密码和旧密码不能一致！"
            return
        }
        // Both sides are trimmed, so trailing spaces in either field don't make them differ.
        if (newPasswordInput?.text.toString().trim() != confirmPasswordInput?.text.toString().trim()) {
            promptView?.text = "两次输入的密码不一致，请重新输入！"
            return
        }
        if(!isValidPassword(newPasswordInput?.text.toString().trim())){
            promptView?.text ="密码为8-"+passwordLength +"位，需同时包含大小写字母、数字和英文符号"
            return
        }
        // The dialog is dismissed on error or on a non-200 code; on success the activity finishes
        // instead.
        showLoadingDialog()
        var oldPwd: String  = URLDecoder.decode(MyApplication.getLoginInfo().password, "UTF-8")

        ApiClient.api
            .changePassword(AppState.currentUser.data.userAccount, oldPwd,newPasswordInput?.text.toString().trim(),1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseObserver<MessageBean>(){
                override fun onSuccess(t: MessageBean) {
                    // Any code other than 200 shows the server message and keeps the screen open
                    // for another try.
                    if(t.code != 200) {
                        ToastUtils.showShort(t.msg)
                        dismissLoadingDialog()
                        return
                    }
                    AppState.currentUser.data.passwordLevel = "1"
                    // The password is encoded again so that the next decode in submitPassword
                    // round-trips to the plain text.
                    MyApplication.saveLoginInfo(
                        AppState.currentUser.data.userAccount,
                        URLEncoder.encode(
                            newPasswordInput?.text.toString().trim(),
                            "UTF-8"
                        )
                    )
                    finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoadingDialog()
                }
            })
    }

    // Requires upper and lower case letters, digits and symbols, 8 to passwordLength characters
    private fun isValidPassword(password: String): Boolean {

        // Each lookahead rejects a password drawn from only three of four groups. Together they
        // require an uppercase letter, a lowercase letter, a digit and a character that is neither
        // letter nor digit. With passwordLength 15, "Abcdef1!" passes, "Abcdefg1" fails for
        // lacking a symbol, and any 16-character input fails on length. The pattern is rebuilt on
        // each call from the current passwordLength.
        var  regex = "^(?![A-Za-z0-9]+$)(?![a-z0-9\\W]+$)(?![A-Za-z\\W]+$)(?![A-Z0-9\\W]+$)[a-zA-Z0-9!+%&_#\"\\$')(*,-./:;<=>\\?@\\\\\\]\\[\\^`|}{~]{8," + passwordLength + "}$"
        var pattern = Pattern.compile(regex)
        return pattern.matcher(password).matches()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Both fields share this callback, so typing in either one re-checks both; trimming makes
        // whitespace-only input count as empty.
        val hasInput = !TextUtils.isEmpty(newPasswordInput?.text.toString().trim()) &&
            !TextUtils.isEmpty(confirmPasswordInput?.text.toString().trim())
        submitButton?.isEnabled = hasInput
        submitButton?.setTextColor(
            if (hasInput) resources.getColor(R.color.curse_text_blue) else resources.getColor(
                R.color.text_8_color
            )
        )
    }

    override fun afterTextChanged(s: Editable?) = Unit

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false without calling super means Activity's default key handling does not run
        // for any key.
        return false
    }
}
