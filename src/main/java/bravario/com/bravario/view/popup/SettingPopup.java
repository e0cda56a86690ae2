/*
 * Reading settings panel with six background-color buttons, a brightness seek bar, an
 * auto-brightness switch and a text-size bar. The chosen theme index and the brightness are saved
 * per user in preferences and restored when the panel is built. Later changes go to
 * OnBrightnessListener, and brightness also goes to the system through BrightnessUtil. Each
 * brightness change needs the write-settings permission; without it the panel closes and requests
 * it.
 */
package bravario.com.bravario.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;

import com.mivetia.R;

import app.util.PrefUtil;
import app.util.BrightnessUtil;
import app.util.DensityUtils;
import app.util.ToastUtils;
import app.util.PermissionUtil;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.view.widget.TextSizeBar;

public class SettingPopup extends SimplePopup implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private CardView cardView;
    private RadioButton themeSwitch;
    private Button[] themeButtons;
    private SeekBar brightnessBar;
    public TextSizeBar textSizeBar;

    /**
     * brightness mirrors the last progress applied. selectedTheme is an index into themeButtons,
     * from 0 to 5.
     */
    private int brightness, selectedTheme;
    private Resources resources;
    private OnBrightnessListener brightnessListener;
    /**
     * Holds one color per theme button, in the same order, so this array and themeButtons must
     * keep the same length.
     */
    private int[] themeColors = {0xffffffff, 0xffe9fbff, 0xffffffed, 0xfffcefff,
            0xffeefaee, 0xfff0eceb};

    public SettingPopup(Context context) {
        super(context);
        resources = this.context.getResources();
        initViews();
        // Views are restored before listeners are attached, so setting the saved progress in
        // initViews does not trigger onProgressChanged.
        initListeners();
    }

    private void initListeners() {

        // The preference keys are prefixed with the user id, so each user keeps a separate theme
        // and brightness. An unsaved theme defaults to 0.
        selectedTheme = PrefUtil.getInt(context, MyApplication.getUserInfo().userid + "SettingPopup_Theme", 0);
        // No listener can be set yet, so this restore sends no notification; callers read
        // getSelectedTheme instead.
        selectTheme(selectedTheme);

        for (Button btn : themeButtons) {
            btn.setOnClickListener(this);
        }

        brightnessBar.setOnSeekBarChangeListener(this);

        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The context must be an Activity, since the permission request casts it.
                if (!PermissionUtil.hasWriteSettingsPermission(context)) {
                    ToastUtils.showShort(context.getString(R.string.write_setting_permission_tips));
                    dismiss();
                    PermissionUtil.requestWriteSettingsPermission((Activity) context);
                    return;
                }
                if (isChecked) {
                    // setProgress calls onProgressChanged when the value changes, and that call
                    // unchecks this switch. The setChecked(true) after enabling auto brightness
                    // checks it again.
                    int brightness = BrightnessUtil.getBrightness(context);
                    brightnessBar.setProgress(brightness);
                    BrightnessUtil.enableAutoBrightness(context);
                    themeSwitch.setChecked(true);
                } else {
                    BrightnessUtil.disableAutoBrightness(context);
                }
            }
        });

    }

    private void initViews() {
        cardView = (CardView) contentView.findViewById(R.id.setting_pop_card_view);
        themeSwitch = (RadioButton) contentView.findViewById(R.id.switch_view);
        themeButtons = new Button[]{(Button) contentView.findViewById(R.id.bgbtn1),
                (Button) contentView.findViewById(R.id.bgbtn2),
                (Button) contentView.findViewById(R.id.bgbtn3),
                (Button) contentView.findViewById(R.id.bgbtn4),
                (Button) contentView.findViewById(R.id.bgbtn5),
                (Button) contentView.findViewById(R.id.bgbtn6)};
        brightnessBar = (SeekBar) contentView.findViewById(R.id.brightness_seek_bar);
        textSizeBar = (TextSizeBar) contentView.findViewById(R.id.textsize_bar);

        int curBrightness = BrightnessUtil.getBrightness(context);
        // With no saved value, the current system brightness is used, and the switch then starts
        // checked.
        brightness = PrefUtil.getInt(context, MyApplication.getUserInfo().userid + "SettingPopup_Brightness", curBrightness);
        brightnessBar.setProgress(brightness);
        if (brightness == curBrightness)
            themeSwitch.setChecked(true);

    }

    private void applyThemeColors() {
        for (int i = 0; i < themeButtons.length; i++) {
            // Each button's background must be a GradientDrawable. The fixed palette is painted
            // whichever theme is selected.
            GradientDrawable grad = (GradientDrawable) themeButtons[i].getBackground();
            grad.setColor(themeColors[i]);
        }
    }

    public int getBrightness() {
        return brightness;
    }

    @Override
    public void onClick(View v) {
        int theme = selectedTheme;
        // The clicked view is matched to a theme index by id. An unknown id, or the theme already
        // selected, changes nothing.
        for (int i = 0; i < themeButtons.length; i++) {
            if (v.getId() == themeButtons[i].getId()) {
                theme = i;
                break;
            }
        }
        if (theme != selectedTheme)
            selectTheme(theme);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        // fromUser is not checked, so setBrightness also applies the value to the system and
        // notifies the listener.
        if (id == R.id.brightness_seek_bar) {
            if (!PermissionUtil.hasWriteSettingsPermission(context)) {
                ToastUtils.showShort(context.getString(R.string.write_setting_permission_tips));
                dismiss();
                PermissionUtil.requestWriteSettingsPermission((Activity) context);
                return;
            }
            // Any manual brightness turns auto brightness off through the switch listener.
            themeSwitch.setChecked(false);
            BrightnessUtil.resetBrightnessMode(context, progress);
            brightness = progress;
            if (brightnessListener != null)
                brightnessListener.onBrightnessChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        if (id == R.id.brightness_seek_bar) {
            themeSwitch.setChecked(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void selectTheme(int theme) {
        selectedTheme = theme;
        applyThemeColors();
        if (brightnessListener != null)
            brightnessListener.onThemeChanged(selectedTheme);
    }


    public void setBrightnessListener(OnBrightnessListener listener) {
        this.brightnessListener = listener;
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.popup_setting_layout, null);
    }

    @Override
    protected void adjustSize(int width, int height) {
        setWidth(width - DensityUtils.dp2px(context, 10));
        // For example, a 1920 px tall screen gives a 672 px panel.
        setHeight((int) (height * 0.35));
    }

    public int getSelectedTheme() {
        return selectedTheme;
    }

    public void setBrightness(int brightness) {
        brightnessBar.setProgress(brightness);
    }

    public interface OnBrightnessListener {
        void onBrightnessChanged(int brightness);

        void onThemeChanged(int theme);
    }
}
