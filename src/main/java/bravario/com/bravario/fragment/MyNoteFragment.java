/*
 * Message screen fragment: it inflates its layout into rootView, sets the title text through the
 * host's current fragment, runs the list setup and returns the view.
 */
package bravario.com.bravario.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mivetia.R;

/**
 * 我的消息界面
 */
public class MyNoteFragment extends BaseContentFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_my_note);
        getTitleBar().setTitle("我的消息");
        initNoteList();
        return rootView;
    }

    private void initNoteList() {
    }
}
