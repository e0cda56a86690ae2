/*
 * Drives a photo pick through a chain of activity launches from a Fragment. takePhoto or pickImage
 * stores the target Uri, crop bounds and source type, then starts the camera or a gallery picker.
 * The host forwards each result to onActivityResult, which sends the image to the crop screen.
 * When the crop result arrives, it builds a TImage, compresses it if showItem set options, and
 * passes it to the listener. Starting another pick before the results return overwrites the state
 * the pending result relies on.
 */
package app.core.shared.util.photo;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import app.core.shared.util.photo.compress.CompressOptions;
import app.core.shared.util.photo.result.ChooserItem;
import app.media.picker.CropIntentFactory;
import app.media.picker.ImagePickHelper;
import app.media.picker.UriUtils;
import app.mivetia.common.model.Bounds;
import app.mivetia.common.model.ChooserCallback;
import app.util.media.chooser.ActivityHost;
import app.util.media.chooser.ActivityIntent;

import bravario.com.bravario.utils.takephoto.mode.TImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Camera or gallery, then the system crop screen into the caller's Uri, then compression. The
 * crop screen reuses request code 1001 of ImagePickHelper.launchCrop.
 */
public class ImageChooser implements ChooserCallback {
    /**
     * These codes identify the three launches; onActivityResult ignores any other code, so the
     * host can forward all of its results here.
     */
    private static final int REQUEST_CROP = 1001;
    private static final int REQUEST_PICK = 1002;
    private static final int REQUEST_CAPTURE = 1003;

    private final ActivityHost host;
    private final ChooserListener listener;
    private CompressOptions compressOptions;
    private boolean showProgress;
    /**
     * outUri, bounds, fromType and captureUri are set when a pick starts and read when its results
     * come back, so they must live in fields across the launches.
     */
    private Uri outUri;
    private Bounds bounds;
    private Uri captureUri;
    private TImage.FromType fromType;

    public ImageChooser(Fragment fragment, ChooserListener listener) {
        this.host = new ActivityHost(fragment);
        this.listener = listener;
    }

    @Override
    public void showItem(CompressOptions options, boolean showProgress) {
        this.compressOptions = options;
        this.showProgress = showProgress;
    }

    @Override
    public void takePhoto(Uri outUri, Bounds bounds) {
        this.outUri = outUri;
        this.bounds = bounds;
        this.fromType = TImage.FromType.CAMERA;
        try {
            // The camera writes its photo to captureUri, which the capture branch of
            // onActivityResult later crops; the grant flags let the camera app write there.
            captureUri = UriUtils.createImageUri(host.getActivity());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ImagePickHelper.launchFirstMatch(host, Collections.singletonList(new ActivityIntent(intent, REQUEST_CAPTURE)), 0, true);
        } catch (Exception e) {
            // Creating the Uri or launching the intent can throw; either failure is reported with
            // a null item and the exception message.
            listener.onSelectedWithName(null, e.getMessage());
        }
    }

    @Override
    public void pickImage(Uri outUri, Bounds bounds) {
        this.outUri = outUri;
        this.bounds = bounds;
        this.fromType = TImage.FromType.OTHER;
        Intent content = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // Both intents share REQUEST_PICK, so whichever picker answers lands in the same
            // branch of onActivityResult.
            ImagePickHelper.launchFirstMatch(host, new ArrayList<>(Arrays.asList(
                    new ActivityIntent(content, REQUEST_PICK), new ActivityIntent(pick, REQUEST_PICK))), 0, true);
        } catch (Exception e) {
            listener.onSelectedWithName(null, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
            return;
        }
        // A non-OK result from the camera, the picker or the crop screen ends the chain with
        // onCancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            crop(captureUri);
        } else if (requestCode == REQUEST_PICK) {
            // A picker may return OK without a Uri; that case is treated as a cancel instead of
            // cropping nothing.
            if (data == null || data.getData() == null) {
                listener.onCancel();
            } else {
                crop(data.getData());
            }
        } else {
            // The crop screen wrote its JPEG into outUri with return-data off, so the result image
            // is built from that Uri, not from data.
            TImage image = TImage.of(outUri, fromType);
            image.setCropped(true);
            // Compression happens only if showItem supplied options before this result; otherwise
            // the cropped file is delivered unchanged.
            if (compressOptions != null) {
                compress(image);
            }
            listener.onSelected(new ChooserItem(image));
        }
    }

    private void crop(Uri source) {
        Uri dest = UriUtils.toContentUri(host.getActivity(), outUri);
        Intent intent = CropIntentFactory.create(source, dest, bounds);
        try {
            ImagePickHelper.launchFirstMatch(host, Collections.singletonList(new ActivityIntent(intent, REQUEST_CROP)), 0, false);
        } catch (Exception e) {
            listener.onSelectedWithName(null, e.getMessage());
        }
    }

    /**
     * Scales the image down to maxPixel on its longer side and lowers the JPEG quality until it
     * fits in maxSize bytes. Without keepRaw the compressed data replaces the original file. An
     * image that cannot be decoded is left as it is.
     */
    private void compress(TImage image) {
        ProgressDialog dialog = showProgress ? ImagePickHelper.showProgressDialog(host.getActivity()) : null;
        File original = new File(image.getOriginalPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getPath(), options);
        int maxPixel = compressOptions.getMaxPixel();
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves the decode while the next halving still stays at or above maxPixel. A 4000px side
        // with maxPixel 1200 gets inSampleSize 2 (2000px), since 4000/4 = 1000 falls short. A
        // maxPixel of 0 or less skips both sampling and scaling.
        while (maxPixel > 0 && longer / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
        if (bitmap != null) {
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (maxPixel > 0 && max > maxPixel) {
                // Scales the longer side to exactly maxPixel. For example, 2000x1500 at 1200 gives
                // a factor of 0.6 and 1200x900; each side stays at least 1.
                float scale = (float) maxPixel / max;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Quality drops in steps of 10 from 90 and stops at 10 even if the data is still over
            // maxSize, so the result can exceed that limit.
            while (out.size() > compressOptions.getMaxSize() && quality > 10) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            File target = compressOptions.isKeepRaw() ? new File(original.getParentFile(), "compress_" + original.getName()) : original;
            // Writing to a .tmp file and renaming only after a full write keeps the target from
            // being left half-written. On failure the temp file is deleted and the image stays
            // uncompressed, so ChooserItem.getPath returns the original.
            File tmp = new File(target.getPath() + ".tmp");
            boolean written = false;
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                out.writeTo(fos);
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (written && tmp.renameTo(target)) {
                image.setCompressPath(target.getPath());
                image.setCompressed(true);
            } else {
                tmp.delete();
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
