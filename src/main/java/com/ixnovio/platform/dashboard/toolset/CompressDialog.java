/*
 * Finds a large JPEG or PNG image in the MediaStore, recompresses it into a private file and shows
 * a dialog comparing its size before and after. scanOver checks images on a worker thread, stores
 * the first match in firstPath and calls showCompressDialog, which sizes and shows the dialog on
 * the UI thread. setCompress then starts AsyncImgCompressTask, whose onPostExecute fills the
 * still-empty compressLayout through createAfterView. The fields firstPath, new_file, size and
 * size_after carry data between these steps, so createAfterView must run only after the task has
 * written new_file.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.bither.util.NativeUtil;

public class CompressDialog {

	/**
	 * Window width and height in pixels, set by showCompressDialog from the design sizes and the
	 * scale factors.
	 */
	private int width_;
	private int height_;
	private Activity context;
	private Dialog dialog;

	private Handler mHandler = new Handler();
	/**
	 * Target size handed to NativeImageLoader, reset on every setmImageBitmap call.
	 */
	private Point mPoint = new Point(0, 0);
	private LocalImgsDialog imgsDialog;
	/**
	 * Compressed file size in megabytes once createAfterView has rounded it to two decimals.
	 */
	private double size_after = 0;
	private RelativeLayout compressLayout;
	/**
	 * Path of the image chosen by scanOver; setCompress and createAfterView read it, so scanOver
	 * must set it first.
	 */
	private String firstPath;
	/**
	 * Design-to-screen scale factors; which one a dimension uses depends on isLandscape, so the
	 * same design value maps to different axes per orientation.
	 */
	private float scale_w;
	private float scale_h;
	private int percent;
	/**
	 * Compression output, k9file.png in the app's files directory; it stays null until the task
	 * has run, and createAfterView and setmImageBitmap both read it.
	 */
	private File new_file;
	/**
	 * Original file size in megabytes, rounded to two decimals before the percent is computed.
	 */
	private double size = 0;
	/**
	 * Caller's handler; the Next button posts message 7 to it.
	 */
	private Handler handler;
	private boolean isLandscape;

	public CompressDialog(Activity context, float scale_w, float scale_h,
			boolean isLandscape, Handler handler, LocalImgsDialog imgsDialog) {
		this.imgsDialog = imgsDialog;
		this.handler = handler;
		this.context = context;
		dialog = new Dialog(context, KNPlatformResource.getInstance()
				.getStyleResourceId(context, "CommonDialog"));
		this.scale_w = scale_w;
		this.scale_h = scale_h;
		this.isLandscape = isLandscape;
	}

	/**
	 * Decodes the file named by new_file into imageView at a square of 130 * scale_w pixels; the
	 * callback sets the bitmap only when both bitmap and view are non-null, and because it answers
	 * later, the image can appear after the dialog is laid out.
	 */
	private void setmImageBitmap(final String path, final ImageView imageView) {
		String path1 = new_file.getPath();
		mPoint.set((int) (scale_w * 130.0F),
				(int) (scale_w * 130.0F));

		NativeImageLoader.getInstance().loadNativeImage(path1, mPoint,
				new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						if (bitmap != null) {
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
	}

	/**
	 * Runs the query and the size checks on a new thread so they do not block the UI thread;
	 * showCompressDialog posts the window work back to the UI thread.
	 */
	public void scanOver() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = context
						.getContentResolver();

				// Selects JPEG or PNG rows ordered by DATE_MODIFIED with no direction, so SQL's
				// ascending default tests the least recently modified files first.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					File file = new File(path);
					// The division by 1024 is integral, so the result must reach 301 to pass:
					// 308,224 gives 301 and is chosen, while 307,200 gives exactly 300 and is
					// skipped.
					long size = imgsDialog.getFileSize(file) / 1024;
					if (size > 300) {
						// Only the first qualifying image is used; break ends the scan so the
						// dialog is shown once.
						firstPath = path;
						showCompressDialog();
						break;
					}
				}
				// When no image qualifies, the cursor is just closed and no dialog appears.
				mCursor.close();
			}
		}).start();
	}
	
	/**
	 * Safe to call from a worker thread, because all dialog and window work is posted with
	 * runOnUiThread.
	 */
	public void showCompressDialog(){
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.setContentView(getCompress());

				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				// Landscape uses width 601 * scale_w and height 366 * scale_h; portrait swaps the
				// factors and uses 424 for the height, so scale 1.5 in landscape gives 901 by 549
				// pixels after truncation.
				width_ = isLandscape ? (int) (601 * scale_w) : (int) (601 * scale_h);
				height_ = isLandscape ? (int) (366 * scale_h) : (int) (424 * scale_w);

				lp.width = width_;
				lp.height = height_;
				dialog.getWindow().setAttributes(lp);

				dialog.show();
			}
		});
	}

	/**
	 * Returns the layout while it is still empty; views are added once the compression task
	 * finishes.
	 */
	private RelativeLayout getCompress() {
		setCompress();
		return compressLayout;
	}

	private void setCompress() {
		compressLayout = new RelativeLayout(context);
		dialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context, "new_k9_upgrade_bg"));
		// Compresses firstPath off the UI thread; onPostExecute then calls createAfterView to
		// populate compressLayout.
		new AsyncImgCompressTask().execute(firstPath);
	}

	public class AsyncImgCompressTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Every path is compressed at quality 50 into the same k9file.png, so with several
			// params only the last one's output remains; the method returns true whatever happens.
			int quality = 50;
			for (int i = 0; i < params.length; i++) {
				String filePath = params[i];
				File fileDir = context.getFilesDir();
				new_file = new File(fileDir, "k9file.png");
				try {
					// createNewFile leaves an existing file in place, and an IOException here is
					// only logged.
					new_file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				String new_filePath = new_file.getPath();

				InputStream fis = null;
				File file = new File(filePath);
				try {
					fis = new FileInputStream(file);
					// decodeStream returns null for undecodable data; such input is not
					// compressed.
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					if (bitmap != null) {
						NativeUtil
								.compressBitmap(bitmap, quality, new_filePath, true);
						// Frees the decoded pixels once the compressed copy is written, since a
						// full-size photo bitmap can take a lot of memory.
						bitmap.recycle();
					}
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					// A missing source file is logged and skipped, leaving new_file as created.
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so views can be added to compressLayout
			// directly.
			createAfterView();
		}
	}

	/**
	 * Builds the dialog content: title and close button at the top, the before panel, a Next bar
	 * at the bottom, the after panel, and a percent panel to the right of the after panel; it
	 * reads firstPath and new_file and fills size and size_after.
	 */
	private void createAfterView() {
		TextView user = new TextView(context);
		user.setText(KNPlatformResource.getInstance().getString(context, "k9_toolset_compress"));
		user.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		user.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) :
				(int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));

		RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(
				-2, -2);
		user.setLayoutParams(userParams);
		userParams.topMargin = isLandscape ? (int) (12 * scale_h) : (int) (15 * scale_w);
		userParams.leftMargin = isLandscape ? (int) (14 * scale_h) : (int) (16 * scale_w);
		compressLayout.addView(user, userParams);

		CustomButton close = new CustomButton(context);
		close.setText(KNPlatformResource.getInstance().getString(context, "k9_close_key_text"));
		close.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		close.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) :
			(int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		UIUtils.setRoundCornerBackgroundDrawable(close, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE,
				UIUtils.BUTTON_STROKE_SMALL);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close only dismisses the dialog; unlike Next it sends nothing to the handler.
				dialog.dismiss();
			}
		});

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (98 * scale_h) : (int) (98 * scale_w),
				isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.topMargin = isLandscape ? (int) (10 * scale_h) : (int) (14 * scale_w);
		closeParams.rightMargin = isLandscape ? (int) (10 * scale_h) : (int) (14 * scale_w);
		close.setLayoutParams(closeParams);
		compressLayout.addView(close, closeParams);

		RelativeLayout beforeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams beforeParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h),
				isLandscape ? (int) (170 * scale_h) : (int) (170 * scale_w));
		beforeParams.topMargin = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
		beforeParams.leftMargin = isLandscape ? (int) (52.3 * scale_w) : (int) (52.3 * scale_h);
		beforeLayout.setLayoutParams(beforeParams);

		ImageView beforeIv = new ImageView(context);
		RelativeLayout.LayoutParams beforeIvParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h),
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h));
		beforeIv.setLayoutParams(beforeIvParams);
		beforeIv.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_toolset_pic_compress_bg"));
		beforeLayout.addView(beforeIv, beforeIvParams);

		TextView beforeTv = new TextView(context);
		RelativeLayout.LayoutParams beforeTvParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h),
				isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w));
		beforeTv.setGravity(Gravity.CENTER_HORIZONTAL);
		beforeTvParams.topMargin = isLandscape ? (int) (130 * scale_h) : (int) (130 *scale_w);
		beforeTv.setTextColor(Color.rgb(127, 210, 127));
		beforeTv.setLayoutParams(beforeTvParams);
		try {
			// For a file stream available() gives the remaining bytes, here the whole file size;
			// on failure size keeps its earlier value, starting at 0.
			size = new FileInputStream(new File(firstPath)).available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bytes to megabytes, then rounded to two decimals: 2,621,440 bytes gives 2.5, shown as
		// 2.5MB.
		size = size / (1024.0 * 1024.0);
		size = (double) Math.round(size * 100) / 100;
		beforeTv.setText(size + "MB");
		beforeLayout.addView(beforeTv, beforeTvParams);

		compressLayout.addView(beforeLayout, beforeParams);

		RelativeLayout bottomLayout = new RelativeLayout(context);
		// These ids let RelativeLayout rules refer to views; 5072 and 5070 are used below by
		// RIGHT_OF and BELOW.
		bottomLayout.setId(5056);
		bottomLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_btn_bg"));
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				isLandscape ? (int) (63 * scale_h) : (int) (63 * scale_w));
		bottomParams.leftMargin = isLandscape ? (int) (30 * scale_h) : (int) (30 * scale_w);
		bottomParams.rightMargin = isLandscape ? (int) (30 * scale_h) : (int) (30 * scale_w);
		bottomParams.bottomMargin = isLandscape ? (int) (14 * scale_h) : (int) (14 * scale_w);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		TextView nextView = new TextView(context);
		nextView.setText(KNPlatformResource.getInstance().getString(context, "k9_toolset_next"));
		nextView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		nextView.setGravity(Gravity.CENTER);
		nextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w) :
			(int) (UIUtils.NEW_TEXT_SIZE_22 * scale_h));

		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		nextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		nextParams.bottomMargin = isLandscape ? (int) (25 * scale_h) : (int) (25 * scale_w);
		nextParams.leftMargin = isLandscape ? (int) (20 * scale_w) : (int) (20 * scale_h);
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Next dismisses the dialog and then notifies the owner with message 7.
				handler.sendEmptyMessage(7);
			}
		});
		bottomLayout.addView(nextView, nextParams);
		compressLayout.addView(bottomLayout, bottomParams);

		RelativeLayout afterLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams afterParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h),
				isLandscape ? (int) (170 * scale_h) : (int) (170 * scale_w));
		afterParams.topMargin = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
		afterParams.leftMargin = isLandscape ? (int) (230 * scale_w) : (int) (230 * scale_h);
		afterLayout.setId(5072);
		afterLayout.setLayoutParams(afterParams);

		ImageView afterIv = new ImageView(context);
		RelativeLayout.LayoutParams afterIvParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h),
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h));
		afterIv.setLayoutParams(afterIvParams);
		afterIv.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_toolset_pic_compress_bg"));
		// Both the after and the before image are loaded from new_file; the placeholder resource
		// shows until the loader callback arrives.
		setmImageBitmap(firstPath, afterIv);
		setmImageBitmap(firstPath, beforeIv);
		afterLayout.addView(afterIv, afterIvParams);

		TextView afterTv = new TextView(context);
		RelativeLayout.LayoutParams afterTvParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (130 * scale_w) : (int) (130 * scale_h),
				isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w));
		afterTv.setGravity(Gravity.CENTER_HORIZONTAL);
		afterTv.setId(5071);
		afterTv.setTextColor(Color.rgb(127, 210, 127));
		afterTvParams.topMargin = isLandscape ? (int) (130 * scale_h) : (int) (130 *scale_w);
		afterTv.setLayoutParams(afterTvParams);
		try {
			// Same byte count for the compressed file; 419,430 bytes becomes 0.4 after rounding.
			size_after = new FileInputStream(new File(new_file.getPath())).available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		size_after = size_after / (1024.0 * 1024.0);
		size_after = (double) Math.round(size_after * 100) / 100;
		afterTv.setText(size_after + "MB");

		percent = (int) (size_after / (1024.0 * 1024.0));
		afterLayout.addView(afterTv, afterTvParams);
		compressLayout.addView(afterLayout, afterParams);

		RelativeLayout percentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (150 * scale_w) : (int) (150 * scale_h),
				isLandscape ? (int) (200 * scale_w) : (int) (200 * scale_h));
		// RIGHT_OF needs afterLayout's id 5072, set above; leftMargin is the gap after the after
		// panel's right edge.
		pLayoutParams.addRule(RelativeLayout.RIGHT_OF, afterLayout.getId());
		pLayoutParams.topMargin = isLandscape ? (int) (130 * scale_h) : (int) (130 * scale_w);
		pLayoutParams.leftMargin = isLandscape ? (int) (60 * scale_w) : (int) (60 * scale_h);
		percentLayout.setLayoutParams(pLayoutParams);

		TextView compressBottom = new TextView(context);
		RelativeLayout.LayoutParams compressBottomParams = new RelativeLayout.LayoutParams(
				-2, -2);
		compressBottom.setLayoutParams(compressBottomParams);
		compressBottom.setId(5070);
		compressBottom.setGravity(Gravity.CENTER_HORIZONTAL);
		compressBottom.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		compressBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_26 * scale_w) :
			(int) (UIUtils.NEW_TEXT_SIZE_26 * scale_h));
		compressBottom.setText(KNPlatformResource.getInstance().getString(context, "k9_toolset_compress") + ":");
		percentLayout.addView(compressBottom, compressBottomParams);
		// share of the original size saved by compression
		percent = (int) (((size - size_after) * 100) / size);

		TextView percentTv = new TextView(context);
		RelativeLayout.LayoutParams percentParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (150 * scale_w) : (int) (150 * scale_h),
				isLandscape ? (int) (200 * scale_w) : (int) (200 * scale_h));
		percentTv.setLayoutParams(percentParams);
		percentTv.setTextColor(Color.rgb(127, 210, 127));
		// Uses the rounded megabyte values: 2.5 down to 0.4 gives (2.1 * 100) / 2.5 = 84, shown as
		// 84%; if size is 0.0 the double division yields NaN or an infinity, which the int cast
		// turns into 0 or Integer.MIN_VALUE.
		percentTv.setText(percent + "%");
		percentTv.setGravity(Gravity.CENTER_HORIZONTAL);
		// BELOW places the number under the label, found by the label's id 5070.
		percentParams.addRule(RelativeLayout.BELOW, compressBottom.getId());
		// This text size uses scale_h in both orientations.
		percentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * scale_h));
		percentLayout.addView(percentTv, percentParams);
		compressLayout.addView(percentLayout, pLayoutParams);
	}
}
