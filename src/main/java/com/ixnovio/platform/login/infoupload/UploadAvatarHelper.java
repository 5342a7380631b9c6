/*
 * Picks an image and hands it to InfoUploadController. popImageSourceChooser stores the crop
 * choice and starts a chooser for the gallery or the camera. The host activity must forward its
 * result to onActivityResult, which reads that stored choice, so the two calls must come in that
 * order on the same singleton. The image is downsampled by decode when it comes from a uri,
 * cropped to its centre square if asked, saved as a JPEG in the cache directory and then kept in
 * avatarBitmap.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick an image for an avatar or a chat picture: a chooser offers the gallery and the
 * camera, the result (which the host activity passes on through onActivityResult) is decoded,
 * cropped to a square when asked, written to a JPEG file and handed to InfoUploadController.
 */
public class UploadAvatarHelper {
	private static final String TAG = "UploadAvatarHelper";
	/**
	 * Results with any other request code are ignored, so the host can forward every result here.
	 */
	public static final int REQUEST_CODE = 9801;
	// Longest side of a picked image; larger pictures are decoded at a smaller sample size.
	private static final int MAX_SIZE = 640;
	private static UploadAvatarHelper instance;
	private Bitmap avatarBitmap;
	/**
	 * Set by popImageSourceChooser and read only when the result comes back.
	 */
	private boolean isCrop;

	private UploadAvatarHelper() {
	}

	public static synchronized UploadAvatarHelper getInstance() {
		if (instance == null)
			instance = new UploadAvatarHelper();
		return instance;
	}

	/**
	 * The last picked image, as set on the view and uploaded.
	 */
	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}

	public void popImageSourceChooser(Activity activity, boolean isCrop) {
		this.isCrop = isCrop;
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		Intent chooser = Intent.createChooser(gallery, null);
		// The camera capture intent is offered as an extra entry beside the gallery targets.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE) });
		activity.startActivityForResult(chooser, REQUEST_CODE);
	}

	/**
	 * The gallery answers with the image's uri, the camera with a small bitmap in the "data" extra.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A cancelled pick, a foreign request code or a result with no intent leaves every state
		// unchanged.
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		try {
			Bitmap bitmap;
			if (data.getData() != null) {
				bitmap = decode(activity, data.getData());
			} else {
				// The camera thumbnail is used as it is; it does not go through decode's
				// downsampling.
				bitmap = (Bitmap) data.getExtras().get("data");
			}
			if (bitmap == null) {
				return;
			}
			if (isCrop) {
				// The crop keeps the centre square. For example, a 640x480 image gives side 480 at
				// x offset 80 and y offset 0.
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			}
			// The name includes the current time in milliseconds, so every pick writes a new file
			// instead of overwriting the last one.
			File file = new File(activity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90. The stream is closed only when compress returns; if an exception
			// is thrown first, the catch below handles it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The bitmap is stored and handed on only after the file has been written. A failed
			// write leaves the previous avatar in place.
			avatarBitmap = bitmap;
			InfoUploadController.getInstance().setFile(file);
			InfoUploadController.getInstance().updateAvatar(bitmap);
		} catch (Exception e) {
			KLog.e(TAG, "picked image not read: " + e);
		}
	}

	private Bitmap decode(Activity activity, Uri uri) throws Exception {
		// Decodes in two passes: the first reads only the size, and the second decodes at the
		// chosen sample size. Each pass opens a fresh stream, because the first pass uses up its
		// stream.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = activity.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		// The sample size doubles until the longest side fits. For example, 3000x2000 gives 3000,
		// 1500 and 750, all over 640, and then 375 at size 8, so the image decodes near 375x250.
		// If the bounds are unknown, outWidth is -1 and the size stays 1.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = activity.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
