/*
 * Signs a user in with Twitter through the same two-step OAuth browser flow as the bind
 * controller, then logs into the platform. getAccessToken fetches a request token on a worker
 * thread and opens the authorization page, with a 30-second timeout. handleOauthCallback trades
 * the verifier for the profile, builds a TwitterModel, shares it with InfoUploadController and
 * calls submitUserInfo. On success that method stores the session in preferences and
 * VariableManager and branches on "isnew": existing users get finishLogin with "false" and message
 * 13, new users get "true" and message 7. No listener is involved; failures show as dialogs,
 * toasts or printed stack traces.
 */
package com.ixnovio.platform.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLoginController {
	private static final String TAG = "TwitterLoginController";
	
	private static TwitterLoginController instance;
	private long TIME_OUT_MILLIS = 30*1000;
	/**
	 * Shared by the token thread and the timeout runnable; the side that sees it true first clears
	 * it.
	 */
	private boolean isRequesting = false;
	/**
	 * Static so the client and token from getAccessToken survive until the redirect reaches
	 * handleOauthCallback.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	/**
	 * Set in the constructor; the "a" before the channel code keeps login redirects apart from the
	 * bind controller's "c" redirects.
	 */
	private static String CALLBACK_URL;
    private static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    private TwitterModel model;
    /**
     * Set by getAccessToken. submitUserInfo and its listeners call it with no null check, so it
     * must be non-null before a submit.
     */
    private Handler handler;
    
    private TwitterLoginController(){
    	// Runs once through getInstance, so the URL uses the app id and channel code known at
    	// first use.
    	CALLBACK_URL = "oauth://uskick9k" + KNPlatform.getInstance().getAppId() + "a" + KNPlatform.getInstance().getChcode();
    }
    
	public synchronized static TwitterLoginController getInstance(){
		if(instance == null){
			instance = new TwitterLoginController();
		}
		return instance;
	}
	
	/**
	 * Returns the model from the last successful callback, or null before one.
	 */
	public TwitterModel getModel() {
		return model;
	}

	/**
	 * Returns at once. The token call runs on a new thread, and the timeout uses a Handler on the
	 * calling thread, which therefore needs a Looper.
	 */
	public void getAccessToken(final Activity context, final Handler handler){
		this.handler = handler;
		
		//显示进度条
		if(handler!=null){
            handler.sendEmptyMessage(11);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
				configurationBuilder.setOAuthConsumerKey(KNPlatformResource.getInstance().getString(context,"k9_twitter_consumer_key"));
				configurationBuilder.setOAuthConsumerSecret(KNPlatformResource.getInstance().getString(context,"k9_twitter_consumer_secret"));
				
				Configuration configuration = configurationBuilder.build();
				// Consumer key and secret come from string resources; each call replaces the
				// static client.
				twitter = new TwitterFactory(configuration).getInstance();
				try {
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					// There is no else branch, so a token that arrives after the timeout is
					// dropped without notice.
					if(isRequesting){
						isRequesting = false;
						
						//关闭进度条
						if(handler!=null){
				            handler.sendEmptyMessage(12);
						}
						context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(requestToken.getAuthenticationURL())));
					}
					
				} catch (TwitterException te) {
					//关闭进度条
					if(handler!=null){
			            handler.sendEmptyMessage(12);
					}
					try {
						// This runs on the worker thread, so the error dialog is posted to the UI
						// thread.
						context.runOnUiThread(new Runnable() {
                             public void run() {
                                     new CommonDialog(context, KNPlatformResource.getInstance().getString(context,"k9_common_dialog_ok_text"), "", KNPlatformResource.getInstance().getString(context,"k9_twitter_connect_failed"), false).show();                 
                             }
						 });
					} catch (Exception e) {
						e.printStackTrace();
					}
					te.printStackTrace();
				}
			}
		}).start();
		
		// Set after the thread starts; the thread reads it once the token returns.
		isRequesting = true;
		 
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Still true means no token yet. Clearing it closes the progress indicator and
				// makes the thread drop a token that comes later.
				if(isRequesting){
					//关闭进度条
					if(handler!=null){
			            handler.sendEmptyMessage(12);
					}
					isRequesting = false;
					Toast.makeText(context, KNPlatformResource.getInstance().getString(context,"k9_twitter_connect_timeout"), Toast.LENGTH_SHORT).show();
				}
			}
		}, TIME_OUT_MILLIS);
		
	}
	
	/**
	 * Only intents whose data starts with CALLBACK_URL are handled; others have no effect.
	 */
	public void handleOauthCallback(Activity activity, Intent intent){
		
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String verifier = uri.getQueryParameter(IEXTRA_OAUTH_VERIFIER);
            try {
                // Uses the static client and request token from getAccessToken, then fetches the
                // profile over the network.
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                long userid = accessToken.getUserId();
                User user = twitter.showUser(userid);
                
                model = new TwitterModel();
                model.setBasicParams();
                model.setNickname(user.getName());
                // String.valueOf of a long is never empty, so puid is always the numeric id; only
                // the avatar can become the literal "null".
                model.setPuid(TextUtils.isEmpty(String.valueOf(user.getId()))? "null" : String.valueOf(user.getId()));
    			model.setAvatarUrl(TextUtils.isEmpty(user.getProfileImageURL()) ? "null" : user.getProfileImageURL());
    			model.setGender(InfoUploadModel.GENDER.OTHER);
    			
    			// InfoUploadController gets the same model object that submitUserInfo later
    			// changes for new users.
    			InfoUploadController.getInstance().setModel(model);
    			
    			submitUserInfo(activity, model);
    			
            } catch (Exception e) {
            	// Failures are only printed; there is no toast, dialog or callback.
            	e.printStackTrace();
            }
            
        }
	}
	
	/**
	 * Sends one GET to model.toUrl(). The listeners below handle the JSON "status" and use the
	 * handler field with no null check.
	 */
	public void submitUserInfo(final Activity activity, final TwitterModel model){
		
		KLog.d(TAG, "submitting twitter login info");
		
		//显示进度条
		handler.sendEmptyMessage(11);
        
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                
                // 执行Callback
            	handler.sendEmptyMessage(12); 
            	
            	// 响应中含有登录令牌, 不输出完整内容
            	KLog.i(TAG, "twitter login response received");
            	if (response.has("status")){
                    JSONObject status = response.optJSONObject("status");
                    
                    int error_code = status.optInt("error");
                    // Error codes 1 to 19 only show a toast; code 0 and other codes go to the
                    // branch below.
                    if(error_code>0 && error_code<20){
                    	String error = KNPlatformResource.getInstance().getString(activity,"k9_twitter_login_failed");
                    	Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }else{
                    	
                    	// Success needs "error" and "msg" present and error equal to 0; other
                    	// codes show the server message in a dialog.
                    	if (status.has("error") && status.has("msg")) {
                    	  if (status.optInt("error") == 0) {
                    		  
                    		  String uid = status.optString("uid");
                    		  String nickname = status.optString("nickname");
                    		  String msg = status.optString("msg");
                    		  String token = status.optString("login_token");
                    		  String expire_t1 = status.optString("expire_t1");
                    		  String sid = status.optString("session_id");
                    		  String expire_t2 = status.optString("expire_t2");

                    		  if (status.has("user_state")) {
              					String temp = status.optString("user_state");
              					// Integer.parseInt throws if user_state is not numeric, which ends
              					// this callback before anything is saved.
              					int user_stat = Integer.parseInt(temp);
              					VariableManager.getInstance().setUserStat(user_stat);
              				  }
                    		  
                    		  
     	        			  // Saved for later runs; the bind controller reads "user_id" and
     	        			  // "login_token" from here.
     	        			  PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
    	        			  PreferenceUtils.saveString(activity, "user_id", uid);
    	        			  PreferenceUtils.saveString(activity, "nickname", nickname);
    	        			  PreferenceUtils.saveString(activity, "login_token", token);
    	        			  PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
    	        			  PreferenceUtils.saveString(activity, "message", msg);
    	        			  PreferenceUtils.saveString(activity, "pid", KNInitConfiguration.twitterPid);
    	        			  
                    		  
    	                 	  VariableManager.getInstance().setUserId(uid);
    	                	  VariableManager.getInstance().setToken(token);
    	                	  VariableManager.getInstance().setNickname(nickname);
    	                	  VariableManager.getInstance().setSessionId(sid);
    	                	  VariableManager.getInstance().setSessionExpireTime(expire_t2);
    	                	  
    	                	  // No "isnew" key means an existing account: login callback with
    	                	  // "false", login analytics and message 13.
    	                	  if(!status.has("isnew")){
    	                		   KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
    	                		   if(callback != null){
    	                			   callback.finishLogin(uid, nickname, sid, "false");
    	                		   }
    	                		   
    	                		   LYPlatformAnalytics.onUserLogin(activity, uid);
    	                   		   // Ad login tracking is sent only in production server mode.
    	                   		   if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION){
    	                  	          	HashMap<String, Object> params = new HashMap<String, Object>();
    	                  	          	params.put("userid", uid);
    	                  	          	Kick9AdvertiseManager.getInstance().onLogin(params);
    	                   		   }
    	                  	       
    	                	       LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
    	                   	       LYPlatformAnalytics.onEvent(activity, "login_by_twitter", null);
    	                		   
    	                		   handler.sendEmptyMessage(13); // 登录成功
    	                	  }else{
    	                		   // New account: the model gets the server's uid, token and
    	                		   // nickname, and the callback gets "true" with register
    	                		   // analytics and message 7.
    	                		   model.setUserid(uid);
    	                		   model.setToken(token);
    	                		   model.setNickname(nickname);
    		                  	   
    		                	   KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
    		                	   if(callback != null){
    		                		   callback.finishLogin(uid, nickname, sid, "true");
    		                	   }
    	        			  	   
    	                		   LYPlatformAnalytics.onUserRegister(activity, uid);
    	                		   if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION){
    	                  	          	HashMap<String, Object> params = new HashMap<String, Object>();
    	                  	          	params.put("userid", uid);
    	                  	          	params.put("username", nickname);
    	                  	          	Kick9AdvertiseManager.getInstance().onRegister(params);
    	                		   }
    	                   		   
    	                		   LYPlatformAnalytics.onEvent(activity, "register_by_twitter", null);
    	                		   handler.sendEmptyMessage(7); // 注册成功
    	                	  }
                              
                    	  } else {
                    		   CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg"))? "" : status.optString("msg"));
                    	  }
                    			
                    	} else {
                    		CommonDialog.onServerError(activity);
                    	}
                    }
            	}
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
                // 执行Callback
            	handler.sendEmptyMessage(12); 
            	// Network or HTTP failure only closes progress and shows the request-error dialog.
            	CommonDialog.onRequsetError(activity);
            	error.printStackTrace();
            }
        };
        
        // Each call builds and starts a new queue from the root activity's application context.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, successListener,errorListener));
        mQueue.start();
	}
	
}
