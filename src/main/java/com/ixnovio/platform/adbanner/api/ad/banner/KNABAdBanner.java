/*
 * Fetches banner ad settings from a server and shows them in the platform's shared frame, either
 * as a cycling set of images or as a third-party network banner. launchBottomBanner posts device
 * and locale fields plus a SHA-1 based key as a multipart request. In the JSON reply's adinfo,
 * adchcode 1 builds an ImageBannerView from the pics array, and any other value reads network.name
 * to choose AdMob or nend. Each display path clears the frame's children, adds its own view and
 * makes the frame visible; hideBottomBanner clears and hides it. A middle variant sends the same
 * fields to another URL and shows the images in a dialog instead.
 */
package com.ixnovio.platform.adbanner.api.ad.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnovio.platform.adbanner.KNABPlatform;
import com.ixnovio.platform.adbanner.api.ad.banner.ImageBannerView.ImageBannerViewListener;
import com.ixnovio.platform.adbanner.api.ad.banner.activity.KNABAdBannerActivity;
import com.ixnovio.platform.adbanner.api.ad.banner.activity.KNABAdBannerDialog;
import com.ixnovio.platform.adbanner.api.ad.banner.activity.KNABAdBannerDialog.AdBannerType;
import com.ixnovio.platform.adbanner.helper.KNABLog;
import com.ixnovio.platform.adbanner.helper.http.MultipartRequest;
import com.ixnovio.platform.resource.KNPlatformResource;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response.ErrorListener;
import com.ixnovio.platform.android.volley.Response.Listener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KNABAdBanner
{
	private static String TAG="KNABAdBanner";
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static KNABAdBanner instance; 
	/**
	 * Image carousel from the latest image-mode bottom launch, replaced by each such launch; its
	 * clicks and image loads go through mImageBannerViewListener.
	 */
	private ImageBannerView mImageBannerView;
	/**
	 * The unlocked null check skips the lock once the instance exists, and the second check inside
	 * the class lock keeps two threads that both saw null from each building one.
	 */
	public static KNABAdBanner getInstance()
	{
		if (instance == null)
		{
			synchronized (KNABAdBanner.class)
			{
				if (instance == null)
				{
					instance = new KNABAdBanner();
				}
			}
		}

		return instance;
	}

	/**
	 * Builds the parameters, queues the request and returns at once; all display work and every
	 * listener call happen later in the Volley callbacks. Several branches call listener without a
	 * null check, so it must be non-null.
	 */
	public void launchBottomBanner(final KNABAdBannerCallBackListener listener)
	{
		AdBannerModel model=new AdBannerModel();
		KNABLog.d(TAG, "bottomUrl="+model.toBottomUrl());
		Listener<JSONObject> resoinseListener=new Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject result)
			{
				if (result.has("code"))
				{
					try
					{
						// getInt, unlike optInt, throws when code is not numeric, which sends
						// control to the catch and onError.
						int code = result.getInt("code");
						// Only code 0 is acted on; any other code leaves the frame as it is and
						// calls no listener method.
						switch (code)
						{
							case 0:
								if (result.has("adinfo"))
								{
									JSONObject adInfo_json = result.optJSONObject("adinfo");
									// A missing adchcode reads as 0 and so takes the ad-network
									// branch.
									int adchcode = adInfo_json.optInt("adchcode");
									if (adchcode == 1)//1代表以图代广告，非1则代表直接用广告平台的sdk
									{
										// Stays -1 when the reply has no img_type, and the same
										// value is copied into every AdBannerInfo below.
										int img_type = -1;
										if (adInfo_json.has("img_type"))
										{
											img_type = adInfo_json.optInt("img_type");
										}
										// Defaults to an empty array so that, when pics is absent,
										// the loop runs zero times.
										JSONArray imgs_array = new JSONArray();
										if (adInfo_json.has("pics"))
										{
											imgs_array = adInfo_json.optJSONArray("pics");
										}
										ArrayList<AdBannerInfo> adBannerInfos=new ArrayList<AdBannerInfo>();
										// Each pics entry becomes one AdBannerInfo in array order;
										// two objects in pics give a list of two, both tagged with
										// the shared img_type. A missing url becomes an empty
										// string, which onImageClick treats as not clickable.
										for (int i = 0; i < imgs_array.length(); i++)
										{
											AdBannerInfo mBannerInfo=new AdBannerInfo();
											mBannerInfo.setImg_url(imgs_array.optJSONObject(i).optString("pic"));
											mBannerInfo.setInvoke_url(imgs_array.optJSONObject(i).optString("url"));
											mBannerInfo.setUrl_type(imgs_array.optJSONObject(i).optInt("url_type"));
											mBannerInfo.setImg_type(img_type);
											adBannerInfos.add(mBannerInfo);
										}
										Activity activity=KNABPlatform.getInstance().getRootActivity();
										mImageBannerView=new ImageBannerView(activity);
										mImageBannerView.setImageResources(adBannerInfos, mImageBannerViewListener);
										FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(
												LayoutParams.FILL_PARENT,
												LayoutParams.FILL_PARENT);
										// Clearing first keeps an earlier banner from staying in
										// the frame under the new one.
										KNABPlatform.getInstance().getFrameBound().removeAllViews();
										KNABPlatform.getInstance().getFrameBound().addView(mImageBannerView.getBannerViewFrame(), 
												framelayout_params);
										KNABPlatform.getInstance().getFrameBound().setVisibility(View.VISIBLE);
										
										// onSuccess follows immediately, before any image request
										// has returned.
										mImageBannerView.startImageCycle();
										
										listener.onSuccess();
									}
									else
									{
										//根据network中的name来判断用什么类型的广告sdk
										JSONObject network=adInfo_json.getJSONObject("network");
										// getJSONObject above throws when network is absent,
										// ending in the catch; the name match ignores case, so
										// "AdMob" also selects AdMob.
										String name=network.optString("name");
										KNABLog.d(TAG, "ad type="+name);
										if (name.equalsIgnoreCase("admob"))
										{
											String adUnitId=network.optString("banner_ad_unit_id");
											KNABLog.d(TAG, "admob-->AdUnitId="+adUnitId);
											// An empty unit id reports onError without touching
											// the frame.
											if(TextUtils.isEmpty(adUnitId)){
												listener.onError("admob parameter is empty");
											} else {
												AdView adBanner=new AdView(KNABPlatform.getInstance().getRootActivity());
												adBanner.setAdUnitId(adUnitId);
												adBanner.setAdSize(AdSize.BANNER);
												adBanner.setAdListener(new AdListener()
												{
													@Override
													public void onAdFailedToLoad(int errorCode)
													{
														// Codes 0 to 3 each get their own message; any other
														// code gets the bare prefix.
														switch (errorCode)
														{
														case 0:
															listener.onFail("onAdFailedToLoad-->internal error");
															break;
														case 1:
															listener.onFail("onAdFailedToLoad-->invalid request");
															break;
														case 2:
															listener.onFail("onAdFailedToLoad-->network error");
															break;
														case 3:
															listener.onFail("onAdFailedToLoad-->no fill");
															break;

														default:
															listener.onFail("onAdFailedToLoad");
															break;
														}
													}

													@Override
													public void onAdLoaded()
													{
														listener.onSuccess();
													}
												});

												// Wrap-content with bottom-center gravity keeps the
												// banner at its natural size along the frame's
												// bottom edge.
												FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
														LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
														Gravity.BOTTOM | Gravity.CENTER);
												adBanner.setLayoutParams(params);

												AdRequest adRequest = new AdRequest.Builder().build();

												// The old content is removed before the new view is
												// added, and the frame is shown while the ad loads;
												// success or failure arrives later through the
												// AdListener.
												KNABPlatform.getInstance().getFrameBound().removeAllViews();
												KNABPlatform.getInstance().getFrameBound().addView(adBanner);
												adBanner.loadAd(adRequest);
												KNABPlatform.getInstance().getFrameBound().setVisibility(View.VISIBLE);
											}


										} else if(name.equalsIgnoreCase("nend")){
											String spotID=network.optString("spotid");
											String apiKey=network.optString("apikey");
											KNABLog.d(TAG, "nend-->spotID="+spotID+",apiKey="+apiKey);
											// Both the spot id and the api key are required;
											// either one empty reports onError and leaves the
											// frame unchanged.
											if(TextUtils.isEmpty(spotID)
													|| TextUtils.isEmpty(apiKey)){
												listener.onError("nend parameter is empty");
											} else {
												// spotid arrives as a string and is parsed to an
												// int, so "123" becomes 123.
												NendAdView nendAdView=new NendAdView(KNABPlatform.getInstance().getRootActivity(), Integer.parseInt(spotID), apiKey);
												nendAdView.loadAd();
												nendAdView.setListener(new NendAdListener()
												{
													@Override
													public void onReceiveAd(NendAdView arg0)
													{
														listener.onSuccess();
													}
													@Override
													public void onFailedToReceiveAd(NendAdView arg0)
													{
														listener.onFail("onFailedToReceiveAd");
													}
													// Dismiss and click events need no handling here.
													@Override
													public void onDismissScreen(NendAdView arg0)
													{

													}
													@Override
													public void onClick(NendAdView arg0)
													{

													}
												});
												// Unlike the AdMob view, the nend view fills the
												// frame.
												FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
														LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
														Gravity.BOTTOM | Gravity.CENTER);
												nendAdView.setLayoutParams(params);
												KNABPlatform.getInstance().getFrameBound().removeAllViews();
												KNABPlatform.getInstance().getFrameBound().addView(nendAdView);
												KNABPlatform.getInstance().getFrameBound().setVisibility(View.VISIBLE);
											}
										} else {
											// Any network name other than admob or nend is
											// reported as an error and leaves the frame as it was.
											listener.onError("unsupported ad type");
										}										
									}

								} else {
									// A code 0 reply without adinfo is reported as an error.
									listener.onError("no ad info");
								}

								break;

							default:
								break;
						}

					} catch (JSONException e)
					{
						// Malformed JSON or a missing required field ends here, and the exception
						// message goes to onError.
						e.printStackTrace();
						listener.onError(e.getMessage());
					}

				}

			}
		};
		ErrorListener errorListener = new ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				KNABLog.w(TAG, "launchBottomBanner-->onErrorResponse=" + error.toString());
				// Transport and server failures are logged, then passed on; getMessage may be
				// null.
				listener.onError(error.getMessage());
			}
		};


		// Field names here are the keys the multipart request sends.
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("packagename",model.getPackgaeName());
		params.put("imei",model.getImei());
		params.put("imsi",model.getImsi());
		params.put("androidid",model.getAndroidId());
		params.put("advertiseid",model.getAdvertiseId());
		params.put("mac",model.getMac());
		params.put("ver_code",model.getVerCode());
		params.put("network",model.getNetwork());
		params.put("operator",model.getOperator());
		params.put("country",model.getCountry());
		params.put("brand",model.getBrand());
		params.put("product",model.getProduct());
		params.put("model",model.getModel());
		params.put("language_code",model.getLanguageCode());
		params.put("language",model.getLanguage());
		// One Calendar reading feeds timestamp, date and the key, so all three describe the same
		// moment.
		Calendar calendar=Calendar.getInstance();
		params.put("timestamp",calendar.getTimeInMillis()+"");
		params.put("date",calendar.getTime().toString());
		// Hashes package name, Android id and millis joined as text; package "com.example.app", id
		// "abc" and 1000 ms hash "com.example.appabc1000".
		params.put("developer_key",model.sha1Hex(model.getPackgaeName()+model.getAndroidId()+calendar.getTimeInMillis()));

		MultipartRequest request = new MultipartRequest(model.toBottomUrl(), resoinseListener,
				errorListener, null, params);
		// Each launch uses the platform's shared request queue, built from the application context.
		RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNABPlatform.getInstance().getRootActivity());
		mQueue.add(request);
	}


	/**
	 * Removes whatever banner a launch added and sets GONE so the frame takes no layout space; the
	 * next launch makes it VISIBLE again.
	 */
	public void hideBottomBanner()
	{
		KNABPlatform.getInstance().getFrameBound().removeAllViews();
		KNABPlatform.getInstance().getFrameBound().setVisibility(View.GONE);
	}

	/**
	 * Sends the same fields as the bottom banner to the middle URL and shows the images in a
	 * dialog; it makes no adchcode or network check, and errors are only logged.
	 */
	private void launchMiddleBanner(){
		final Activity activity=KNABPlatform.getInstance().getRootActivity();
		AdBannerModel model=new AdBannerModel();
		KNABLog.d(TAG, "middleUrl="+model.toMiddleUrl());
		Listener<JSONObject> resoinseListener=new Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject result)
			{
				KNABLog.d(TAG, "launchMiddleBanner-->onResponse="+result.toString());
				if(result.has("code")){
					// optInt makes a non-numeric code read as 0, so it takes the code 0 path.
					int code=result.optInt("code");
					if(code==0){
						if(result.has("adinfo")){
							JSONObject adInfo_json = result.optJSONObject("adinfo");
							int img_type = -1;
							if (adInfo_json.has("img_type"))
							{
								img_type = adInfo_json.optInt("img_type");
							}
							JSONArray imgs_array = new JSONArray();
							if (adInfo_json.has("pics"))
							{
								imgs_array = adInfo_json.optJSONArray("pics");
							}
							ArrayList<AdBannerInfo> adBannerInfos=new ArrayList<AdBannerInfo>();
							for (int i = 0; i < imgs_array.length(); i++)
							{
								AdBannerInfo mBannerInfo=new AdBannerInfo();
								mBannerInfo.setImg_url(imgs_array.optJSONObject(i).optString("pic"));
								mBannerInfo.setInvoke_url(imgs_array.optJSONObject(i).optString("url"));
								mBannerInfo.setUrl_type(imgs_array.optJSONObject(i).optInt("url_type"));
								mBannerInfo.setImg_type(img_type);
								adBannerInfos.add(mBannerInfo);
							}
							// The type goes in as its ordinal with the count separate, so two pics
							// give MIDDLE_BANNER.ordinal(), 2 and the list; an empty pics array
							// still opens the dialog with 0.
							KNABAdBannerDialog mDialog=new KNABAdBannerDialog(activity,AdBannerType.MIDDLE_BANNER.ordinal(), adBannerInfos.size(),adBannerInfos);
							mDialog.show();
						}
					}
				}
			}
		};
		ErrorListener errorListener=new ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				KNABLog.w(TAG, "launchMiddleBanner-->onErrorResponse=" + error.toString());
			}
		};

		HashMap<String, String> params=new HashMap<String, String>();
		params.put("packagename",model.getPackgaeName());
		params.put("imei",model.getImei());
		params.put("imsi",model.getImsi());
		params.put("androidid",model.getAndroidId());
		params.put("advertiseid",model.getAdvertiseId());
		params.put("mac",model.getMac());
		params.put("ver_code",model.getVerCode());
		params.put("network",model.getNetwork());
		params.put("operator",model.getOperator());
		params.put("country",model.getCountry());
		params.put("brand",model.getBrand());
		params.put("product",model.getProduct());
		params.put("model",model.getModel());
		params.put("language_code",model.getLanguageCode());
		params.put("language",model.getLanguage());
		Calendar calendar=Calendar.getInstance();
		params.put("timestamp",calendar.getTimeInMillis()+"");
		params.put("date",calendar.getTime().toString());
		params.put("developer_key",model.sha1Hex(model.getPackgaeName()+model.getAndroidId()+calendar.getTimeInMillis()));

		MultipartRequest request=new MultipartRequest(model.toMiddleUrl(), resoinseListener, errorListener, null, params);
		// Unlike the bottom path, this builds a new queue on each call and starts it after adding
		// the request.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity);
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * Opens KNABAdBannerActivity with the banner type under ad_banner as an int ordinal rather
	 * than the enum.
	 */
	private void launchFullScreenBanner(){
		Activity activity=KNABPlatform.getInstance().getRootActivity();
		Intent intent=new Intent(activity,KNABAdBannerActivity.class);
		intent.putExtra("ad_banner", AdBannerType.FULLSCREEN_BANNER.ordinal());
		activity.startActivity(intent);
	}

	/**
	 * Same launch as the full-screen banner, with the video type ordinal.
	 */
	private void launchVideoBanner(){
		Activity activity=KNABPlatform.getInstance().getRootActivity();
		Intent intent=new Intent(activity,KNABAdBannerActivity.class);
		intent.putExtra("ad_banner", AdBannerType.VIDEO_BANNER.ordinal());
		activity.startActivity(intent);
	}

	/**
	 * Shared by every ImageBannerView this class builds: it opens clicked links and fetches each
	 * image.
	 */
	private ImageBannerViewListener mImageBannerViewListener=new ImageBannerViewListener()
	{
		@Override
		public void onImageClick(AdBannerInfo info, int postion, View imageView)
		{
			// An empty url leaves the image inert; otherwise ACTION_VIEW hands the URI to
			// whichever app handles it.
			if (!TextUtils.isEmpty(info.getInvoke_url()))
			{
				Uri uri = Uri.parse(info.getInvoke_url());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				KNABPlatform.getInstance().getRootActivity().startActivity(intent);

			}
		}

		@Override
		public void displayImage(String imageURL, final ImageView imageView)
		{
			// Every image load uses the platform's shared, already started queue.
			RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNABPlatform.getInstance().getRootActivity());
			// The 320 by 50 dp sizes, converted to pixels, are passed as the maximum width and
			// height, so a larger image is decoded scaled down.
			ImageRequest imageRequest=new ImageRequest(imageURL, new Listener<Bitmap>()
			{

				@Override
				public void onResponse(Bitmap bitmap)
				{
					imageView.setImageBitmap(bitmap);
				}
			}, KNPlatformResource.getInstance().dp2px(KNABPlatform.getInstance().getRootActivity(), 320), KNPlatformResource.getInstance().dp2px(KNABPlatform.getInstance().getRootActivity(), 50), Config.ARGB_8888, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed load is only logged; the view keeps whatever it showed before.
					KNABLog.e(TAG, "displayImage-->onErrorResponse"+error.toString());
				}
			});
			mQueue.add(imageRequest);
		}
	};

	/**
	 * Outcome callbacks for launchBottomBanner: onFail when an ad network reports it could not
	 * deliver an ad, onError when the request, reply or settings cannot be used.
	 */
	public static interface KNABAdBannerCallBackListener
	{
		public abstract void onSuccess();

		public abstract void onFail(String msg);

		public abstract void onError(String msg);
	}

}
