/*
 * Runnable handed to VolleyService.fetchDetail after UserInfoFragment's update succeeds; it toasts
 * success, moves focus to changeInfoLayout, removes the loading view, and clears the title-bar
 * action and the changed flag.
 */
package bravario.com.bravario.fragment;

import android.widget.Toast;

class InfoUpdateSuccessTask implements Runnable {
    final UserInfoFragment fragment;

    InfoUpdateSuccessTask(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
        fragment.changeInfoLayout.requestFocus();
        fragment.getBaseActivity().removeLoadingView();
        fragment.getTitleBar().setRightText("");
        fragment.changed = false;
        fragment.getTitleBar().setRightText("");
    }
}
