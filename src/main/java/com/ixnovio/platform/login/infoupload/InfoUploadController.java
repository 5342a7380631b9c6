/*
 * Collects a user's avatar choice and profile fields in one shared singleton and sends them to the
 * server as a multipart request. editAvatar records the target view, size and listener, clears any
 * pending file and opens the image source chooser. saveBitmapToFile stores the written image as
 * the pending file, and updateAvatar shows the bitmap, hands the file to the listener and clears
 * it. uploadUserInfo copies device data from the platform, plus gender, avatar URL and nickname
 * from the model, into a fresh request model, attaches the pending file and reports progress
 * through handler messages. setModel must run before uploadUserInfo, which reads the model without
 * a null check.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class InfoUploadController {
	private static final String TAG="InfoUploadController";
	/**
	 * One instance serves every caller, so a second editAvatar call replaces the view, size and
	 * listener recorded by the first.
	 */
	private static InfoUploadController instance;
	private InfoUploadModel model;
	/**
	 * Pending avatar file: set only by setFile and saveBitmapToFile, cleared by editAvatar and
	 * after updateAvatar notifies the listener, and attached by uploadUserInfo whenever it is
	 * non-null.
	 */
	private File body;
	private Handler handler;
	private ImageView view;
	private AvatarUpdateListener listener;
	private int size;
	
	private InfoUploadController(){
	}
	
	/**
	 * Synchronized, so two threads racing on the first call still get the same instance.
	 */
	public static synchronized InfoUploadController getInstance(){
		if(instance==null)
			instance = new InfoUploadController();
		return instance;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public Handler getHandler(){
		return handler;
	}
	
	public void setModel(InfoUploadModel model){
		// setBasicParams runs on the incoming model before it is stored; a null model throws here
		// and leaves the old model in place.
		model.setBasicParams();
		this.model = model;
	}
	
	public InfoUploadModel getModel(){
		return model;
	}
	
	public void setFile(File body){
		this.body = body;
	}
	
	public File getFile(){
		return body;
	}
    
    public void editAvatar(Activity context, ImageView view, int size, 
    			boolean isCrop, AvatarUpdateListener listener){
    	this.view = view;
    	this.size = size;
    	this.listener = listener;
    	// Dropped so that a file from an earlier pick is not uploaded if this chooser is
    	// cancelled.
    	body = null;
    	UploadAvatarHelper.getInstance().popImageSourceChooser(context, isCrop);
    }
    
	public void updateAvatar(Bitmap avatar){
    	// The view is updated only when both view and bitmap exist, and the listener only when the
    	// bitmap exists.
    	if(view!=null && avatar!=null){
    		BitmapDrawable bd = new BitmapDrawable(avatar);
    		// Square bounds of the size given to editAvatar.
    		bd.setBounds(0, 0, size, size);
    		view.setImageDrawable(bd);
    	}
    	if(avatar!=null && listener!=null){
    		listener.onAvatarUpdate(body);
    		LYPlatformAnalytics.onEvent(KNPlatform.getInstance().getRootActivity(), "update_avatar", null);
    		// After the listener has the file reference it is dropped, so a later upload attaches
    		// no file unless a new one is saved.
    		body = null;
    	}
    }
    
	public interface AvatarUpdateListener{
		public void onAvatarUpdate(File body);
	}
	
	/**
	 * Writes the bitmap into dir under name and keeps that file as the pending upload.
	 */
	public void saveBitmapToFile(File dir, String name, Bitmap bitmap, Bitmap.CompressFormat format, int quality){
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.close();
			// Assigned only after compress and close succeed; on IOException the previous pending
			// file stays.
			body = file;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The avatar-only upload of the built-in avatar picker; mHandler then closes the picker with
	 * its close message 7.
	 */
	public void uploadUserInfo(final Activity activity, final Handler handler, Handler mHandler, Handler profileHandler){
		uploadUserInfo(activity, handler, true);
		mHandler.sendEmptyMessage(7);
	}
	
	public void uploadUserInfo(final Activity activity, final Handler handler, final boolean isOnlyAvatar){
		// A fresh request model per call; only the token and user id are also written back into
		// the shared model.
		InfoUploadModel model_=new InfoUploadModel();
		model_.setImei(KNPlatform.getInstance().getDeviceId());
		model_.setImsi(KNPlatform.getInstance().getIMSI());
		model_.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model_.setMac(KNPlatform.getInstance().getMacAddress());
		model_.setOsVer(KNPlatform.getInstance().getOsver());
		model_.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		model_.setAppid(KNPlatform.getInstance().getAppId());
		model_.setChcode(KNPlatform.getInstance().getChcode());
		model_.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model_.setDevicename(KNPlatform.getInstance().getDeviceName());
		
		model_.setGender(model.getGender());
		model_.setAvatarUrl(model.getAvatarUrl());
		model_.setNickname(model.getNickname());
		
		// Both values come from preferences with an empty-string default.
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setToken(token);
		model_.setToken(model.getToken());
		
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		model.setUserid(uid);
		model_.setUserid(model.getUserid());
		
		// The same toUrl1 string is used below as the request URL.
		KLog.d(TAG, model_.toUrl1());
		
		// Message 11 is sent only when the activity matches the mode: the login activity for a
		// full upload, the dashboard for avatar-only. Other activities get no messages. Both
		// listeners below use the same rule for message 12.
		if(!isOnlyAvatar){
			if (activity instanceof KNPlatformLoginActivity) {
				handler.sendEmptyMessage(11);
	        }
		}else{
			if (activity instanceof KNPlatformDashboardActivity) {
				handler.sendEmptyMessage(11);
	        }
		}
		
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
            	KLog.d("set", response.toString());
            	if(!isOnlyAvatar){
            		if (activity instanceof KNPlatformLoginActivity) {
                		handler.sendEmptyMessage(12);
            		}
	            	// A full upload needs both error and msg keys, otherwise a server error dialog
	            	// is shown. Error 0 stores thumb and wel_msg and sends 13, errors 1 to 4 send
	            	// -1, and any other code shows the server's msg.
	            	if(response.has("error")&&response.has("msg")){
	            		int errorCode = response.optInt("error");
	            		switch (errorCode) {
						case 0:
							if(response.has("thumb")){
		            			String thumb = response.optString("thumb");
		            			PreferenceUtils.saveString(activity, "thumb", thumb);
		            		}
		            		if(response.has("wel_msg")){
		            			String message = response.optString("wel_msg");
		            			PreferenceUtils.saveString(activity, "message", message);
		            		}
		            		handler.sendEmptyMessage(13);
							break;
						case 1:
						case 2:
						case 3:
						case 4:
							handler.sendEmptyMessage(-1);
							break;
						default:
							String msg1 = TextUtils.isEmpty(response.optString("msg"))?"":response.optString("msg");
							CommonDialog.onErrorCode(activity, msg1);
							break;
						}
	            	}else{
	            		CommonDialog.onServerError(activity);
	            	}
            	}else{
            		if (activity instanceof KNPlatformDashboardActivity) {
                		handler.sendEmptyMessage(12);
            		}
            		// In avatar-only mode a reply without those keys is ignored, and error 0
            		// stores only thumb without any message.
            		if(response.has("error")&&response.has("msg")){
	            		int errorCode = response.optInt("error");
	            		switch (errorCode) {
						case 0:
							if(response.has("thumb")){
		            			String thumb = response.optString("thumb");
		            			PreferenceUtils.saveString(activity, "thumb", thumb);
		            		}
		            		break;						
						default:
							String msg1 = TextUtils.isEmpty(response.optString("msg"))?"":response.optString("msg");
							CommonDialog.onErrorCode(activity, msg1);
							break;
						}
	            	}
            	}
           }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	if(!isOnlyAvatar){
            		if (activity instanceof KNPlatformLoginActivity) {
                		handler.sendEmptyMessage(12);
            		}
            	}else{
            		if (activity instanceof KNPlatformDashboardActivity) {
                		handler.sendEmptyMessage(12);
            		}
            	}
        		// Shown for every transport failure, in either mode.
        		CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };
        
        HashMap<String, String> param = null;
        // Avatar-only requests send no form fields, only the file.
        if (!isOnlyAvatar) {
        	param = new HashMap<String, String>();
        	param.put("nickname", Uri.encode(model.getNickname(), "UTF-8"));
        	// sex is the gender ordinal, so a full upload needs a non-null gender; the view's
        	// radio group always sets one before the button is usable.
        	param.put("sex", String.valueOf(model.getGender().ordinal()));
		}
        
        File[] files=null;
        // With no pending file, files stays null and only the fields are sent.
        if (body!=null) {
        	KLog.i("set", "file not null");
        	files = new File[1];
        	files[0]=body;
		}
        
        MultipartRequest multipartRequest = 
        		new MultipartRequest(model_.toUrl1(), responseListener, errorListener, files, param);
        // Each call builds and starts a new queue on the root activity's application context.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(multipartRequest);
        mQueue.start();
	}
}
