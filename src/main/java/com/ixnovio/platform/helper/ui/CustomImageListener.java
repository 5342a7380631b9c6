/*
 * Receives Volley image-load results and puts the bitmap into an ImageView, fading it in over
 * ANIMATION_DURATION_MS. The type field chooses whether the bitmap becomes the image or the
 * background. For type 1 it also writes the bitmap as a JPEG into a folder on external storage and
 * passes the file to InfoUploadController. The constructor resolves that folder once into path,
 * creating it if missing or showing a toast when storage is not mounted. Failed loads and
 * responses without a bitmap fall back to the error or default resource, set as the background.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomImageListener implements ImageLoader.ImageListener {
    private static final String TAG = "CustomImageListener";
    private ImageView view;
    /**
     * Taken from the root activity rather than from the view, and used to wrap bitmaps in
     * BitmapDrawable for the background and pre-API-11 paths.
     */
    private Resources mResources;

    private int defaultImageResId;
    private int errorImageResId;
    private String path;
    // type 0:图片并动画，1：图片且保存文件（用于第三方头像保存），2:背景
    private int type;
    // 设置图片alpha从0~1的时间
    protected static final long ANIMATION_DURATION_MS = 300;

    public CustomImageListener(ImageView v, int defaultImageResId, int errorImageResId, int type) {
        this.defaultImageResId = defaultImageResId;
        this.errorImageResId = errorImageResId;
        this.view = v;
        this.type = type;
        mResources = KNPlatform.getInstance().getRootActivity().getResources();
        if (view != null && view.getContext() != null) {
            getImageStorageFolder(view.getContext());
        } else {
            getImageStorageFolder(KNPlatform.getInstance().getRootActivity());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        KLog.d(TAG, errorImageResId + "");
        // A resource id of 0 means there is no error image, and the view is left as it was.
        if (errorImageResId != 0) {
            view.setBackgroundResource(errorImageResId);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();

        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= 11) { // 渐变动画
                // Alpha is zeroed before the bitmap is set, so the new content starts invisible
                // and the animator brings it up to 1.
                view.setAlpha(0f);
                if (type == 0) {
                    view.setImageBitmap(bitmap);
                    view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
                } else if (type == 1) {
                    view.setImageBitmap(bitmap);
                    view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);

                    // The current time in the name makes each save a new file. saveToSdcard
                    // returns null on failure, so setFile may receive null.
                    File file = saveToSdcard(bitmap, new File(path + "3rdAvatar_" + System.currentTimeMillis() + ".jpg"));

                    InfoUploadController.getInstance().setFile(file);
                } else if (type == 2) {
                    view.setBackgroundDrawable(new BitmapDrawable(mResources, bitmap));
                    view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
                }
            } else { // 渐变动画
                // Below API 11 the type is not consulted: every bitmap goes into the image through
                // a cross-fade from a first layer.
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(android.R.color.transparent), new BitmapDrawable(mResources, bitmap)
                });

                view.setImageDrawable(td);
                td.startTransition((int)ANIMATION_DURATION_MS);
            }
        } else if (defaultImageResId != 0) {
            view.setBackgroundResource(defaultImageResId);
        }
    }

    private File saveToSdcard(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return null;
        }

        try {
            OutputStream outStream = new FileOutputStream(file);
            // Compresses at JPEG quality 90, and the stream is flushed and closed before the
            // file's timestamp is set. A failure to open or write returns null instead of the
            // file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();
            file.setLastModified(System.currentTimeMillis());
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return file;
    }

    private void getImageStorageFolder(Context context) {
        // path is resolved only while it is empty, and it stays null when storage is not mounted,
        // in which case the toast is the only result.
        if (TextUtils.isEmpty(path)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The folder is images under com.ixnovio.platform at the root of external storage.
                // The trailing separator lets file names be appended directly.
                String tempPath = "com.ixnovio.platform" + File.separator + "images" + File.separator;
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + tempPath;

                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                String errmsg = KNPlatformResource.getInstance().getString(context, "k9_avatar_upload_no_sdcard_text");
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
