package app.mivetia.common.model;

import android.content.Intent;
import android.net.Uri;

import app.core.shared.util.photo.compress.CompressOptions;
import app.core.shared.util.photo.result.ChooserItem;

/**
 * Picks a photo from the camera or the gallery, crops it into the given Uri and compresses it.
 * The host forwards its onActivityResult here.
 */
public interface ChooserCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Compress the result with these options; showProgress shows a dialog meanwhile.
     */
    void showItem(CompressOptions options, boolean showProgress);

    void takePhoto(Uri outUri, Bounds bounds);

    void pickImage(Uri outUri, Bounds bounds);

    interface ChooserListener {

        void onSelected(ChooserItem item);

        /**
         * Failure: msg tells why; item is null when no image was obtained.
         */
        void onSelectedWithName(ChooserItem item, String msg);

        void onCancel();
    }
}
