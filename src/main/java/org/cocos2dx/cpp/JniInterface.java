/*
 * Static entry points that native game code calls to reach Android features: rewarded video and
 * bottom banner ads, saving a picture to the gallery, hiding the soft keyboard, sharing to a named
 * app, opening a URL and opening the store page. Most of them post their work to the UI thread
 * through the activity returned by the shared getContext. Ad results flow back the other way, from
 * AdVidioRequester through the native getedResultMessage.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fyber.requesters.RewardedVideoRequester;
import com.ixnovio.platform.adbanner.api.ad.banner.KNABAdBanner;

import java.io.FileInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class JniInterface {

	/**
	 * Native側の関数をJavaから呼び出す
	 */
	public static native void getedResultMessage(int success, String message);

	/**
	 * Starts a rewarded video request on the UI thread. The result arrives later in
	 * AdVidioRequester, which either starts the ad activity or reports -1 to native code.
	 */
	public static void playAdvertiseVideo() {
		((AppActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RewardedVideoRequester.create(new AdVidioRequester()).request(Cocos2dxActivity.getContext());
			}
	    });
	}

    /**
     * 画像ファイルをアルバムに保存する
     * @param path 画像ファイルのパス
     * @return 保存できたらtrue
     */
    public static boolean savePhotoToAlbum(String path) {
        // Stays false unless the path is non-empty and every step through the broadcast finishes
        // without an exception.
        boolean rt = false;
        try {
            String command = "chmod 777 " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            FileInputStream fis = new FileInputStream(path);
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            fis.close();

            if (!TextUtils.isEmpty(path)) {
                // insertImage stores a new copy of the decoded bitmap in the gallery, so the
                // bitmap can be recycled right after, and the original file stays where it is.
                MediaStore.Images.Media.insertImage(AppActivity.getContext().getContentResolver(), bmp, null, null);
                bmp.recycle();

                // ask the media scanner to index the file
                AppActivity.getContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                rt = true;
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, is only printed, and the method returns false.
            e.printStackTrace();
        }

        return rt;
    }


	/**
	 * インプットメソッドを閉じる
	 */
	public static void closeInputMethod() {
		// ソフトキーボード非表示
		InputMethodManager inputMethodManager = (InputMethodManager)AppActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is hidden when no view has focus, because getCurrentFocus returns null then.
		View focused = ((AppActivity) Cocos2dxActivity.getContext()).getCurrentFocus();
		if (focused == null) {
			return;
		}
		IBinder token = focused.getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}


    /**
     * バナー広告を表示
     */
    public static void showBannerAd() {
        ((AppActivity)AppActivity.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                KNABAdBanner.getInstance().launchBottomBanner(new KNABAdBanner.KNABAdBannerCallBackListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(String s) {
                    }

                    @Override
                    public void onError(String s) {
                    }
                });
            }
        });
    }


    /**
     * バナー広告を非表示
     */
    public static void hideBannerAd() {
        ((AppActivity) AppActivity.getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                KNABAdBanner.getInstance().hideBottomBanner();
            }
        });
    }

	/**
	 * 指定アプリに画像とテキストを共有する
	 */
	public static void shareToApp(final String packname,final String content,final String picfile) {
		((AppActivity) AppActivity.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Context context = AppActivity.getContext();
				Intent tweetIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packname);

				if (tweetIntent != null) {
					tweetIntent = new Intent(Intent.ACTION_SEND);
					tweetIntent.setType("image/*");
					tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + picfile));
					tweetIntent.putExtra(Intent.EXTRA_TEXT, content);
					tweetIntent.setPackage(packname);
					((AppActivity) context).startActivity(tweetIntent);
				} else {
					// If the package has no launch intent, a dialog says the app is not installed
					// and nothing is shared.
					new AlertDialog.Builder(context)
					.setMessage("該当アプリがインストールされていません")
					.setPositiveButton("OK", null).show();
				}
			}
		});
	}


	/**
	 * ホームページを開く
	 */
	public static void openHomePage(final String url) {
		((AppActivity) AppActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Whatever activity handles the URL's scheme opens it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				((AppActivity) AppActivity.getContext()).startActivity(i);
			}
		});
	}

	/**
	 * 現在のアプリをgoogle playにて開く
	 */
	public static void giveStoreRate() {
		((AppActivity) AppActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Context context = AppActivity.getContext();
				Intent rategame = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
				rategame.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((AppActivity) context).startActivity(rategame);
			}
		});
	}

}
