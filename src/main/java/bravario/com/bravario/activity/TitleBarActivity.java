/*
 * Base screen that puts a title bar (back button, title, two right-side icons and right-side text)
 * above a content frame that subclasses fill with setContentLayout. A placeholder view, either a
 * loading animation or an error page with a retry button, can be laid over the frame;
 * placeholderView tracks it so that only one is kept at a time. Retry calls the three reload
 * hooks, which subclasses override as they need. It also offers toasts, the handling of Volley
 * errors and a full-screen image dismissed by a tap.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mivetia.R;

import app.util.NetworkErrorHandler;

import bravario.com.bravario.view.widget.dragview.ScreenUtils;

/**
 * 带标题栏的Activity基类
 * 标题栏下面是内容区，由setContentLayout填充；内容区上可以显示加载中和出错重试的页面
 */
public class TitleBarActivity extends CommonActivity {

    protected RelativeLayout titleLayout;
    private LinearLayout titleBar;
    private ImageView returnImage;
    private TextView titleText;
    private ImageView rightImage;
    private ImageView rightImage2;
    private TextView rightText;
    private FrameLayout contentFrame;
    /** setContentLayout填充的内容，没有时为null */
    private View contentView;
    /** 盖在内容上的加载中或出错页面 */
    private View placeholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentFrame is looked up just below, so a subclass can call setContentLayout only after
        // super.onCreate has returned.
        setContentView(R.layout.activity_title_bar);
        titleBar = findViewById(R.id.titlebar_bar);
        titleLayout = findViewById(R.id.titlebar_layout);
        returnImage = findViewById(R.id.titlebar_return_img);
        titleText = findViewById(R.id.titlebar_title_text);
        rightImage = findViewById(R.id.titlebar_right_img);
        rightImage2 = findViewById(R.id.titlebar_right_img2);
        rightText = findViewById(R.id.titlebar_right_text);
        contentFrame = findViewById(R.id.titlebar_content);
        // 状态栏是透明的，标题栏上方留出状态栏的高度
        View statusView = findViewById(R.id.titlebar_status_view);
        statusView.getLayoutParams().height = ScreenUtils.getStatusBarHeight(this);
        // The dark theme gets the dark background colour for the bar, and every other theme gets
        // R.color.gree.
        setBarColor(theme == R.style.AppTheme_Dark ? R.color.dark_background : R.color.gree);
        returnImage.setOnClickListener(v -> finish());
    }

    /**
     * 填充内容区，替换原有的内容和加载、出错页面
     */
    protected void setContentLayout(@LayoutRes int layoutId) {
        contentFrame.removeAllViews();
        placeholderView = null;
        // Inflating with contentFrame as the parent applies the layout's own layout_ parameters,
        // while false leaves the attaching to addView.
        contentView = LayoutInflater.from(this).inflate(layoutId, contentFrame, false);
        contentFrame.addView(contentView);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked and goes to the type the caller assigns to, so a wrong type fails
        // with ClassCastException at the call site.
        return (T) findViewById(id);
    }

    /**
     * 加载页面数据；出错页面的重试按钮会再次调用。子类按需覆盖其中一个
     */
    protected void installApk() {
    }

    protected void loadData() {
    }

    protected void loadKejianList() {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleText is null until onCreate has found the views, so an earlier call only sets the
        // Activity title.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * 显示左边的返回按钮，默认点击关闭页面
     */
    public void setReturnImage(@DrawableRes int resId) {
        returnImage.setImageResource(resId);
        returnImage.setVisibility(View.VISIBLE);
    }

    public void setLeftIcon(@DrawableRes int resId) {
        setReturnImage(resId);
    }

    public void setReturnClickListener(View.OnClickListener listener) {
        returnImage.setOnClickListener(listener);
    }

    public void setRightImage(@DrawableRes int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setRightIcon(@DrawableRes int resId) {
        setRightImage(resId);
    }

    public void setRightImageClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        setRightImageClickListener(listener);
    }

    public void setRightImage2(@DrawableRes int resId) {
        rightImage2.setImageResource(resId);
        rightImage2.setVisibility(View.VISIBLE);
    }

    public void setRightImage2ClickListener(View.OnClickListener listener) {
        rightImage2.setOnClickListener(listener);
    }

    /**
     * 空字符串隐藏右边的文字
     */
    public void setRightText(String text) {
        // null and "" both hide the text.
        if (TextUtils.isEmpty(text)) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        }
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /**
     * 标题栏（连同状态栏部分）的颜色
     */
    public void setBarColor(@ColorRes int colorRes) {
        titleBar.setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setThemeColor(@ColorRes int colorRes) {
        setBarColor(colorRes);
    }

    private void showPlaceholder(View view) {
        // The previous placeholder is taken off first, so a new loading or error page replaces it
        // rather than stacking on it.
        contentFrame.removeView(placeholderView);
        placeholderView = view;
        // 不透明并拦截点击，盖住下面的内容
        if (view.getBackground() == null) {
            // A layout without its own background gets the page colour of the theme: the dark
            // background under the dark theme, white otherwise.
            view.setBackgroundResource(theme == R.style.AppTheme_Dark ? R.color.dark_background : R.color.white);
        }
        view.setClickable(true);
        // It is added last, so it is drawn above the content view in the frame.
        contentFrame.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 内容区显示加载动画，下一次setContentLayout时去掉
     */
    protected void showContentLoading() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading, contentFrame, false);
        showPlaceholder(loadingView);
        ImageView loadingImage = loadingView.findViewById(R.id.loading_view_imaeview);
        // Glide loads the mipmap resource id into the image view, bound to this activity's
        // lifecycle.
        Glide.with(this).load(Integer.valueOf(R.mipmap.myloading)).into(loadingImage);
    }

    /**
     * 内容区显示出错页面，点重试重新加载
     */
    public void showOtherError() {
        final View errorView = LayoutInflater.from(this).inflate(R.layout.view_othererror, contentFrame, false);
        showPlaceholder(errorView);
        errorView.findViewById(R.id.othererror_view_button).setOnClickListener(v -> {
            // The error page is removed before the reload; if no content layout exists yet, a
            // loading page takes its place so that the frame is not left blank.
            contentFrame.removeView(errorView);
            placeholderView = null;
            if (contentView == null) {
                showContentLoading();
            }
            // All three hooks are called in turn and their base versions do nothing, so a subclass
            // only needs to override the one it uses.
            installApk();
            loadData();
            loadKejianList();
        });
    }

    /**
     * 网络请求出错：提示原因并显示出错页面
     */
    protected void handleError(VolleyError error) {
        // The toast comes first, then the error page covers the content and replaces any loading
        // page shown.
        NetworkErrorHandler.showErrorToast(this, error);
        showOtherError();
    }

    protected void handleRequestError(VolleyError error) {
        handleError(error);
    }

    public void hideLoading() {
        // This goes to the parent class's loading methods and leaves the placeholder in the
        // content frame as it is.
        removeLoadingView();
    }

    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        removeLoadingView();
    }

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * 全屏显示一张引导图，点击后消失
     */
    public void sendWhat(@DrawableRes int resId) {
        // The image goes into the window's content root, over the title bar and everything else,
        // and FIT_XY stretches it to fill.
        final ViewGroup rootView = findViewById(android.R.id.content);
        final ImageView guideImage = new ImageView(this);
        guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        guideImage.setImageResource(resId);
        // A tap removes it again; each call adds a new image, so two calls need two taps.
        guideImage.setOnClickListener(v -> rootView.removeView(guideImage));
        rootView.addView(guideImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
