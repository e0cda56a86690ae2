package app.util.media.chooser;

import android.app.Activity;
import android.app.Fragment;

/**
 * Where a picker intent is started from: a Fragment (which then gets the result) or else its
 * Activity.
 */
public class ActivityHost {
    private Activity activity;
    private Fragment fragment;

    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    public ActivityHost(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * null when the host is an Activity.
     */
    public Fragment getFragment() {
        return fragment;
    }
}
