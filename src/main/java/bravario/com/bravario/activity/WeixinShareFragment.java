/*
 * Shows a static WeChat image screen and holds a helper that writes a bitmap into the device
 * gallery as a JPEG, then registers it with MediaStore and the media scanner.
 */
package bravario.com.bravario.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.mivetia.R;

import bravario.com.bravario.fragment.BaseContentFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeixinShareFragment extends BaseContentFragment {

    private ImageView weixinImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_wei_xin);
        getTitleBar().setTitle("知识课堂");
        weixinImage=this.findView(R.id.weixin_img);
        return rootView;
    }


    /**
     * 保存图片到相册并插入系统媒体库，便于刷新相册
     * @param context 上下文对象
     * @param bitmap 要保存的图片
     */
    private boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        // Images go in a folder named 知识课堂 at the root of external storage; mkdir creates only
        // that last level, so the storage root must already exist.
        File path = new File(Environment.getExternalStorageDirectory(), "知识课堂");
        if (!path.exists()) { // 若不存在，则创建目录
            path.mkdir();
        }
        // The name is the current time in milliseconds followed by .jpg, so saves made at
        // different milliseconds get distinct files.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(path, fileName); // 将要保存图片的路径
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and the stream is flushed and closed before
            // the file is registered.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Registers the file in MediaStore by its absolute path so gallery apps can list it; a
        // RuntimeException from the provider returns false, although the JPEG stays on disk.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ file.getPath())));
        return true;
    }
}
