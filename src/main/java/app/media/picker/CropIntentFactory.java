package app.media.picker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.mivetia.common.model.Bounds;

public class CropIntentFactory {

    /**
     * An intent for the system crop screen: it reads source and writes a JPEG to dest, with the
     * aspect ratio and output size of bounds.
     */
    public static Intent create(Uri source, Uri dest, Bounds bounds) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", bounds.getLeft());
        intent.putExtra("aspectY", bounds.getTop());
        intent.putExtra("outputX", bounds.getRight());
        intent.putExtra("outputY", bounds.getBottom());
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
