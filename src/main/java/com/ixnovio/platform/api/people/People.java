/*
 * Fetches a user profile from the server and hands it back as a User through a GetPeopleListener.
 * getUser and getCurrentUser first refresh the session if the last session request failed,
 * reporting code -4 if that refresh fails. _getUser then builds the request from the stored user
 * and session ids and sends it on a new Volley queue. Error 0 maps to a User, errors 1 to 19 show
 * a dialog and log out, and other replies map to Error objects, with -2 for transport failures or
 * replies it cannot read. submitExtras stores game role and server details in preferences.
 */
package com.ixnovio.platform.api.people;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.GetPeopleModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class People {
	
	/**
	 * For server errors 1 to 19, neither method is called; a dialog and logout happen instead.
	 */
	public interface GetPeopleListener{
		public void onComplete(User l);
		public void onError(Error e);
	}
	
	private static CustomProgressDialog loadingDialog;
	
	private static final String TAG = "People";
	
    /**
     * A refresh that fails reports code -4 to the listener. A refresh that succeeds goes on to the
     * normal request.
     */
    public static void getUser(final String kuid,final GetPeopleListener listener){

            if(!LoginController.getInstance().isSessionRequestFailed()){
                    _getUser(kuid, listener);
            }else{
                    // update session first
                    LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {

                            @Override
                            public void onError() {
                                    Error error = new Error();
                                    error.setCode(-4);
                                    error.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_session_udpate_failed"));
                                    listener.onError(error);
                            }

                            @Override
                            public void onComplete() {
                                    _getUser(kuid, listener);
                            }
                    });
            }

    }
    
    /**
     * Holds the listener of the latest _getUser call, and every callback below reads it. Responses
     * to earlier requests still in flight go to the listener of the most recent call.
     */
    static GetPeopleListener listener;

	private static void _getUser(final String kuid,GetPeopleListener listener){
	    People.listener = listener;
        // The kuid, user id and session id all go into the URL from toUrl, which is why the params
        // map below is empty.
        GetPeopleModel getPeopleModel = new GetPeopleModel();
        getPeopleModel.setBasicParams();
        getPeopleModel.setKuid(kuid);
        String uid = VariableManager.getInstance().getUserId();
        String sessionId = VariableManager.getInstance().getSessionId();
        getPeopleModel.setUid(uid);
        getPeopleModel.setSessionId(sessionId);
        KLog.d(TAG, getPeopleModel.toUrl());
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                });

        // A network or HTTP failure shows a message-only dialog on the UI thread and reports -2 to
        // the listener.
        Response.ErrorListener error = new Response.ErrorListener(){

            @Override
            public void onErrorResponse(final VolleyError arg0) {
                    KLog.d(TAG, "error");
                    KLog.d(TAG, arg0.toString());
                    activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                            CommonDialog.onErrorOnlyMessageWithCallback(activity, null, null, false);
                            }
                    });
                    Error error_ = new Error();
                    error_.setCode(-2);
                    error_.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_openapi_unknown_response"));
                    People.listener.onError(error_);
            }
        };

		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest customVolleyRequest = new CustomVolleyRequest(getPeopleModel.toUrl(), params, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(final JSONObject arg0) {
				
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
									
							}
						});
						
						KLog.d(TAG, arg0.toString());
						
						if(arg0.has("error")){
							
							int error = arg0.optInt("error");
							// Errors 1 to 19 show the server message, and closing the dialog logs
							// the user out.
							if(error>0 && error <20){
								final String msg = arg0.optString("msg");
								CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback(){
									
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, null);
										
									}
									
								}, false);
								
							}else if(error==0){
							    // Error 0 without a user object is treated as a reply that cannot
							    // be read, with code -2.
							    final JSONObject user = arg0.optJSONObject("user");
							    if ( user != null  && !user.equals(JSONObject.NULL)) {
	                                User l = new User();
	                                try {
	                                    // first_region and last_region arrive as JSON strings and
	                                    // are parsed again. If either parse fails, none of the
	                                    // four region fields are set, because the setters run only
	                                    // after both parses. The fields below are still filled.
	                                    String firstRegion = user.optString("first_region");
	                                    JSONObject firstJsonObject = new JSONObject(firstRegion);

	                                    String lastRegion = user.optString("last_region");
	                                    JSONObject lastJsonObject = new JSONObject(lastRegion);
	                                    
	                                    l.setFirstRegionCode(firstJsonObject.optString("code"));
	                                    l.setFirstRegionName(firstJsonObject.optString("name"));
	                                    
	                                    l.setLastRegionCode(lastJsonObject.optString("code"));
	                                    l.setLastRegionName(lastJsonObject.optString("name"));
                                    } catch (Exception e) {
                                    }
	                                
                                    // optString returns an empty string for missing keys, so
                                    // absent profile fields become "".
                                    l.setSex(user.optString("sex"));
	                                l.setBirthday(user.optString("birthday"));
	                                l.setThumb(user.optString("thumb"));
	                                l.setNickname(user.optString("nickname"));
	                                l.setUserId(user.optString("user_id"));
	                                

	                                // Bound flags are left unset if bind_info is absent.
	                                JSONObject bind_info = user.optJSONObject("bind_info");
	                                if (bind_info != null) {
    	                                // A missing key inside bind_info gives 0.
    	                                l.setFacebookBound(bind_info.optInt("fb"));
    	                                l.setGooglePlusBound(bind_info.optInt("gplus"));
    	                                l.setTwitterBound(bind_info.optInt("twitter"));
	                                }
	                                // The Facebook and Google+ details come from local
	                                // preferences, not from the server reply. Each branch yields
	                                // the stored string or "".
	                                if(PreferenceUtils.loadString(activity, "facebook_detail", "").equals("")){
	                                    l.setFacebookDetail("");
	                                }else{
	                                    l.setFacebookDetail(PreferenceUtils.loadString(activity, "facebook_detail", ""));
	                                }
	                                if(PreferenceUtils.loadString(activity, "googleplus_detail", "").equals("")){
	                                    l.setGooglePlusDetail("");
	                                }else{
	                                    l.setGooglePlusDetail(PreferenceUtils.loadString(activity, "googleplus_detail", ""));
	                                }
	                                People.listener.onComplete(l);
                                } else {
                                    Error error_ = new Error();
                                    error_.setCode(-2);
                                    error_.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
                                    People.listener.onError(error_);
                                }
	                        }else{
		                        // Negative codes and codes of 20 or more pass through with the
		                        // server's own message.
		                        Error error_ = new Error();
		                        error_.setCode(arg0.optInt("error"));
		                        error_.setMessage(arg0.optString("msg"));
		                        People.listener.onError(error_);
	                        }
                        }else{
	                        // A reply with no "error" key counts as unreadable and reports -2.
	                        Error error_ = new Error();
	                        error_.setCode(-2);
	                        error_.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
	                        People.listener.onError(error_);
                        }

                        
                }
		
		},error);

		
		// A new queue is built on the application context for each request. start() begins
		// dispatching the added request.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(customVolleyRequest);
		mQueue.start();
		
	}
	
	
	
	/**
	 * Saves the values only while the root activity exists and is not finishing; otherwise nothing
	 * is stored. A missing key passes null to saveString.
	 */
	public static void submitExtras(HashMap<String,String> extras){
		if(KNPlatform.getInstance().getRootActivity()!=null && !KNPlatform.getInstance().getRootActivity().isFinishing()){
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameRoleId",extras.get("gameRoleId"));
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameRoleName",extras.get("gameRoleName"));
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameRoleLevel",extras.get("gameRoleLevel"));
			
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameServerId",extras.get("gameServerId"));
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameServerName",extras.get("gameServerName"));
		}
		

	}
	
	/**
	 * 获取当前用户信息
	 * @param listener 回调
	 */
    public static void getCurrentUser(final GetPeopleListener listener){

            // Same session check as getUser, with "me" as the kuid.
            if(!LoginController.getInstance().isSessionRequestFailed()){
                    _getUser("me", listener);
            }else{
                    // update session first
                    LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {

                            @Override
                            public void onError() {
                                    Error error = new Error();
                                    error.setCode(-4);
                                    error.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_session_udpate_failed"));
                                    listener.onError(error);
                            }

                            @Override
                            public void onComplete() {
                                    _getUser("me", listener);
                            }
                    });
            }
    }
    
}
