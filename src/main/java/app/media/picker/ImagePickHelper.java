/*
 * Turns picked URIs into TImage lists and starts pick or crop activities for an ActivityHost.
 * Every launch goes through launchForResult, which uses the host's fragment when it has one and
 * otherwise its activity. launchFirstMatch walks a candidate list recursively and launches the
 * first intent the package manager can resolve. It throws TException once the list runs out. It
 * also reads the device manufacturer and shows a blocking progress dialog.
 */
package app.media.picker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivetia.R;

import app.mivetia.common.model.Bounds;
import app.util.media.chooser.ActivityHost;
import app.util.media.chooser.ActivityIntent;
import bravario.com.bravario.utils.takephoto.mode.TExceptionType;
import bravario.com.bravario.utils.takephoto.mode.TException;
import bravario.com.bravario.utils.takephoto.mode.TImage;

import java.util.ArrayList;
import java.util.List;

public class ImagePickHelper {
    private static final String TAG  = CropIntentFactory.class.getName();

    /**
     * Wraps each URI, in order, with the same source type; an empty list gives an empty result.
     */
    public static ArrayList<TImage> toPickItems(ArrayList<Uri> uris, TImage.FromType source) {
        ArrayList<TImage> items = new ArrayList<>();
        for (Uri uri : uris) {
            items.add(TImage.of(uri, source));
        }
        return items;
    }

    /**
     * Starting from the fragment makes the result arrive at the fragment's onActivityResult rather
     * than only the activity's.
     */
    public static void launchForResult(ActivityHost host, ActivityIntent activityIntent) {
        if (host.getFragment() != null) {
            host.getFragment().startActivityForResult(activityIntent.getIntent(), activityIntent.getRequestCode());
        } else {
            host.getActivity().startActivityForResult(activityIntent.getIntent(), activityIntent.getRequestCode());
        }
    }

    public static void launchFirstMatch(ActivityHost host, List<ActivityIntent> intents, int index, boolean isPick) throws TException {
        // index + 1 > size means the index is past the last entry. For example, with 2 intents,
        // index 2 throws, and isPick chooses the pick or crop no-match type.
        if (index +1 > intents.size()) {
            throw new TException(isPick ? TExceptionType.TYPE_NO_MATCH_PICK_INTENT : TExceptionType.TYPE_NO_MATCH_CROP_INTENT);
        }
        ActivityIntent activityIntent = intents.get(index);
        // MATCH_ALL asks for every activity that can handle the intent. An empty list means
        // nothing can, so the next candidate is tried.
        List<ResolveInfo> resInfoList = host.getActivity().getPackageManager().queryIntentActivities(activityIntent.getIntent(), PackageManager.MATCH_ALL);
        if (resInfoList.isEmpty()) {
            launchFirstMatch(host, intents, index +1, isPick);
        } else {
            launchForResult(host, activityIntent);
        }
    }

    public static void launchIntent(ActivityHost host, ActivityIntent intent) throws TException {
        launchForResult(host, intent);
    }

    public static void launchCrop(ActivityHost host, Uri source, Uri dest, Bounds bounds) {
        Intent intent = CropIntentFactory.create(source, dest, bounds);
        // Crop results come back under request code 1001.
        launchForResult(host, new ActivityIntent(intent, 1001));
    }

    public static boolean isLenovoDevice() {
        String release = Build.VERSION.RELEASE;
        int sdk_int = Build.VERSION.SDK_INT;
        Log.i(TAG, "release:" + release + "sdk:" + sdk_int);
        String m = Build.MANUFACTURER;
        // True only when the manufacturer string is non-empty and, lowercased, contains the fixed
        // substring. The release and SDK values are only logged.
        return !TextUtils.isEmpty(m) && m.toLowerCase().contains("lenovo");
    }

    public static ProgressDialog showProgressDialog(Activity activity, String... tips) {
        // Returns null and shows nothing when the activity is null or finishing.
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        String defaultTip = activity.getResources().getString(R.string.tip);

        String title = defaultTip;
        // The first tip, if any, becomes the title; otherwise the R.string.tip text is used.
        if (tips != null) {
            if (tips.length > 0) {
                title = tips[0];
            }
        }


        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        // The user cannot cancel the dialog, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
