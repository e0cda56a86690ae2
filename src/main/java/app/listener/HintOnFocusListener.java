/*
 * Clears an EditText's hint while it has focus and restores the hint given at construction when
 * focus leaves; the view must be an EditText.
 */
package app.listener;

import android.view.View;
import android.widget.EditText;

public class HintOnFocusListener implements View.OnFocusChangeListener {
    private String hint;

    public HintOnFocusListener(String hint) {
        this.hint = hint;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus){
            ((EditText)view).setHint("");
        }else{
            ((EditText)view).setHint(hint);
        }
    }
}
