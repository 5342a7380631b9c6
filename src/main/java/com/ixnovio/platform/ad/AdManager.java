/*
 * Keeps the list of cross-promotion ads parsed from a server reply, caches their images on
 * external storage and shows one at a time in rotation. getAd replaces the list and downloads any
 * pic1, pic2 and pic3 not already cached, synchronously on the calling thread. showAd then takes
 * the first entry not yet shown, decodes its cached image for the requested position and posts a
 * dialog or banner to the UI thread of the root activity. clear dismisses the last dialog and
 * banner created. The image cache folder is resolved lazily and remembered in path.
 */
package com.ixnovio.platform.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
	private static final String TAG = AdManager.class.getSimpleName();
	private static AdManager instance;
	private AdDialog dialog;
	private AdPopupWindow window;
	/**
	 * Cached image folder, ending in a separator. It stays empty until external storage has been
	 * found mounted.
	 */
	private String path = "";
	private List<AdModel> models = new ArrayList<AdModel>();
	/**
	 * Entries already shown in the current rotation. They are matched with contains, so by AdModel
	 * equality.
	 */
	private List<AdModel> shownModels = new ArrayList<AdModel>();

	private AdManager() {
	}

	public static synchronized AdManager getInstance() {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	/**
	 * Position 0 shows pic2 in a centred dialog, 1 shows pic1 as a top banner and 2 shows pic3 as
	 * a bottom banner. Any other value marks an entry as shown without displaying anything.
	 */
	public void showAd(final int position) {
		if (models == null || models.size() == 0)
			return;
		
		boolean get = false;
		for (int i = 0; i < models.size(); i++) {
			if (shownModels.contains(models.get(i)))
				continue;
			
			final AdModel model = models.get(i);
			// The entry counts as shown even if its image is not cached and nothing appears, so
			// the next call moves on to the next entry.
			shownModels.add(model);
			get = true;
			switch (position) {
           
			case 0:
				String pic2 = model.getPic2();
				String path2 = requestLocalAdImage(pic2);
				if (!TextUtils.isEmpty(path2)) {
					// Decoding happens on the calling thread; only creating and showing the view
					// is posted to the UI thread.
					final Bitmap bitmap = BitmapFactory.decodeFile(path2);
					KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog = new AdDialog(KNPlatform.getInstance().getRootActivity(), bitmap, model.getAppid());
							dialog.show();
						}
					});
				}
				break;
			case 1:
				String pic1 = model.getPic1();
				String path1 = requestLocalAdImage(pic1);
				if (!TextUtils.isEmpty(path1)) {
					final Bitmap bitmap = BitmapFactory.decodeFile(path1);
					KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							window = new AdPopupWindow(KNPlatform.getInstance().getRootActivity(),
									bitmap, model.getAppid(), position);
							window.show();
						}
					});
				}
				break;
			case 2:
				String pic3 = model.getPic3();
				String path3 = requestLocalAdImage(pic3);
				if (!TextUtils.isEmpty(path3)) {
					final Bitmap bitmap = BitmapFactory.decodeFile(path3);
					KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							window = new AdPopupWindow(KNPlatform.getInstance().getRootActivity(),
									bitmap, model.getAppid(), position);
							window.show();
						}
					});
				}
				break;
			}
			// Only one entry is handled per call.
			break;
		}
		
		// Every ad was already shown once: start the rotation over
		if (!get) {
			// With ads A and B, successive calls show A, then B, then find none left, clear the
			// rotation and show A again. The recursive call always finds an entry because models
			// is non-empty here.
			shownModels.clear();
			showAd(position);
		}
	}

	public void getAd(JSONObject data) {
		if (data != null) {
			JSONArray xPromo = data.optJSONArray("xpromo");
			// A reply without an xpromo array still empties both lists, while null data leaves
			// them as they were. Entries that are not objects are skipped, and missing fields
			// become 0 or empty strings.
			models.clear();
			shownModels.clear();
			for (int i = 0; xPromo != null && i < xPromo.length(); i++) {
				JSONObject entity = xPromo.optJSONObject(i);
				if (entity != null) {
					int id = entity.optInt("id");
					String appid = entity.optString("app_id");
					String pic1 = entity.optString("pic1");
					String pic2 = entity.optString("pic2");
					String pic3 = entity.optString("pic3");
					AdModel model = new AdModel();
					model.setId(id);
					model.setAppid(appid);
					model.setPic1(pic1);
					model.setPic2(pic2);
					model.setPic3(pic3);

					requestAdImage(pic1);
					requestAdImage(pic2);
					requestAdImage(pic3);

					models.add(model);
				}
			}
		}
	}

	/**
	 * Maps an image URL to its cache file by the text after the last slash; e.g.
	 * ".../ad/banner.png" becomes the folder plus "banner.png". Returns null when there is no
	 * slash, the name is empty, storage is unavailable or the file does not exist yet.
	 */
	public String requestLocalAdImage(String imgUrl) {
		String s = null;
		int index = imgUrl.lastIndexOf("/");
		if (index != -1) {
			String name = imgUrl.substring(index + 1);
			String path = getImageStorageFolder();
			if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
				s = path + name;
				File f = new File(s);
				if (!f.exists())
					s = null;
			}
		}
		return s;
	}
	
	public void requestAdImage(String imgUrl) {
		String p = requestLocalAdImage(imgUrl);
		// A non-empty local path means the image was cached earlier, so no request is made.
		if (!TextUtils.isEmpty(p))
			// If the local path is ready, then just return
			return;

		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(imgUrl);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Non-200 replies are dropped without caching, and IO errors are swallowed below, so a
			// failed image is simply requested again on the next getAd.
			if (statusCode != HttpStatus.SC_OK)
				return;

			// entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					// bitmap
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

					// The cache file name is derived the same way as in requestLocalAdImage, so
					// later lookups find it.
					int index = imgUrl.lastIndexOf("/");
					if (index != -1 && bitmap != null) {
						String file = imgUrl.substring(index + 1);
						cacheImageExternalStorage(bitmap, file);
					}
				} finally {
					if (inputStream != null)
						inputStream.close();
					// Runs even when decoding returns null or throws, so the stream is closed and
					// the entity consumed in every case.
					entity.consumeContent();
				}
			}

		} catch (IOException ignore) {
		}
	}

	private boolean cacheImageExternalStorage(Bitmap bitmap, String filename) {
		boolean saveImageStatus = false;
		try {
			Activity activity = KNPlatform.getInstance().getRootActivity();

			if (activity != null) {
				String folder = getImageStorageFolder();
				FileOutputStream stream = new FileOutputStream(folder+ File.separator
						+ filename);
				// The output format is chosen by the file extension. A name with no dot is logged
				// and reported as not saved.
				int index = filename.lastIndexOf(".");
				if (index != -1) {
					if (filename.substring(index + 1).equals("png")
							|| filename.substring(index + 1).equals("jpg"))
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
					else if (filename.substring(index + 1).equals("jpeg"))
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					KLog.d(TAG,
							"Image cache, write image bitmap to sdcard successfully");
					saveImageStatus = true;
				} else
					KLog.d(TAG,
							"Image cache, can not determin which MIME type the image file is");
			}
		} catch (IOException e) {
			KLog.w(TAG, e.getMessage());
		}
		return saveImageStatus;
	}

	private String getImageStorageFolder() {
		// Recomputed only while path is still empty, so missing storage is checked again on each
		// call and "" is returned until it is mounted.
		if (path.equals("")
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			String folder = "com.ixnovio.platform" + File.separator + "images"
					+ File.separator + "ad" + File.separator;
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + folder;
			File imageFolder = new File(path);
			if (!imageFolder.exists())
				imageFolder.mkdirs();
		}
		return path;
	}
	
	/**
	 * Only the most recently created dialog and banner are tracked, so earlier ones are not
	 * dismissed here.
	 */
	public void clear() {
		if (this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
		if (this.window != null)
			this.window.dismiss();
	}
}
