/*
 * Base fragment that passes its onReady hook to the host activity's runInBackground during
 * onCreate, and can size a status-bar placeholder view to the device's status bar height.
 */
package bravario.com.bravario.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.util.LogUtil;
import bravario.com.bravario.view.widget.dragview.ScreenUtils;

import bravario.com.bravario.activity.BaseActivity;

public abstract class StatusBarFragment extends Fragment {
    private final String tag = StatusBarFragment.class.getSimpleName();

    /**
     * The view must already carry layout params; only their height is changed, and they are set
     * back so the view is laid out again.
     */
    public void setStatusBarHeight(View statusBar){
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        LogUtil.print(tag,"statusHeight: "+statusBarHeight);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity)getActivity()).runInBackground(new Runnable() {
            @Override
            public void run() {
                onReady();
            }
        });
    }

    public abstract void onReady();

}
