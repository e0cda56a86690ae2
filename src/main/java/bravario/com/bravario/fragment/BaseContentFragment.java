/*
 * Base fragment that inflates its own root view and provides shared helpers: typed view lookup,
 * access to the host BaseActivity and to its current fragment as a title bar, a full-size loading
 * overlay, and two error states. Subclasses call setContentLayout in onCreateView before any
 * lookup, because findView and both error methods read rootView. The error methods expect the
 * layout to hold the content_layout, refresh, texterr and othererror_view_button views, and they
 * swap visibility between the content frame and the refresh panel.
 */
package bravario.com.bravario.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import com.mivetia.R;

import app.listener.ActionCallback;

import bravario.com.bravario.activity.BaseActivity;

/**
 * Fragment的基类
 * 用于继承基本主要包括：初始化View
 */
public class BaseContentFragment extends Fragment {
    protected  View rootView;

    private FrameLayout contentLayout;
    private LinearLayout refreshLayout;
    private Button errorButton;
    private View loadingView;

    /**
     * The cast is unchecked, so a wrong view type only fails with ClassCastException where the
     * result is assigned. A call before setContentLayout fails because rootView is still null.
     */
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }
    //填充布局
    protected void setContentLayout(int resID) {
        // The layout is inflated with no parent, so findView works at once, but layout attributes
        // on the XML root are not applied until the caller attaches the returned view.
        rootView = LayoutInflater.from(getActivity()).inflate(resID, null);
    }
    public MineFragment getTitleBar() {
        // This works only while the host is a BaseActivity whose current fragment is a
        // MineFragment; otherwise one of the casts throws.
        return (MineFragment) ((BaseActivity) getActivity()).getCurrentFragment();
    }
    public void showContentError() {//内容不存在的处理
        contentLayout = (FrameLayout) findView(R.id.content_layout);
        refreshLayout = (LinearLayout) findView(R.id.refresh);
        refreshLayout.setVisibility(View.VISIBLE);
        TextView  errorText=(TextView)findView(R.id.texterr);
        errorText.setText("内容不存在");
        contentLayout.setVisibility(View.GONE);
        errorButton = (Button) findView(R.id.othererror_view_button);
        errorButton.setVisibility(View.GONE);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    //显示加载动画
    public void showLoading(RelativeLayout rootView) {
        // loadingView keeps only the latest overlay, so each call should be matched by one
        // hideLoading on the same layout.
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, null);
        rootView.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The search runs in the passed layout, which now contains the overlay, not in the
        // rootView field.
        ImageView loadingImg = (ImageView) rootView.findViewById(R.id.loading_view_imaeview);
        Glide.with(this).load(Integer.valueOf(R.mipmap.myloading)).into(loadingImg);
    }
    //获取所在的BaseActivity
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
    public void hideLoading(RelativeLayout rootView) {
        rootView.removeView(loadingView);
    }
    public void showRetryError(final ActionCallback callback) {
        contentLayout = (FrameLayout) findView(R.id.content_layout);
        refreshLayout = (LinearLayout) findView(R.id.refresh);
        refreshLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorButton = (Button) findView(R.id.othererror_view_button);
        // Tapping the button restores the content frame before the callback runs, so the callback
        // can put a loading overlay or another error on top.
        errorButton.setOnClickListener(v -> {
            refreshLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            callback.execute();
        });
    }
}
