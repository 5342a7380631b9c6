package com.ixnovio.platform.login.sso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SsoController {

	private static SsoController instance;
	private static final String logTag = "SsoController";
	
	private SsoController() {}
	
	//线程安全
	public static synchronized SsoController getInstance() {
		if (instance == null)
			instance = new SsoController();
		return instance;
	}
	
	private CountDownLatch latch;
	private List<SsoModel> models = new ArrayList<SsoModel>();
	
	public interface OnSsoTokenCompleteListener {
		void onComplete(List<SsoModel> models);
	}
	
	public void querySsoToken(final Context context, final OnSsoTokenCompleteListener listener) {

		latch = new CountDownLatch(1);
		models.clear();
		Uri uri = Uri.parse("sso://" + KNPlatform.getInstance().getConfiguration().getRegion().name().toLowerCase() + "kick9");
        Intent intent = new Intent();
        intent.setData(uri);
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() == 0) {
            if (listener != null) {
                listener.onComplete(models);
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ResolveInfo info : resolveInfos) {
                    String packageName = info.activityInfo.packageName;
                    if (packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    try {
                        Intent intent = new Intent("com.ixnovio.platform.login.sso.ISsoService");
                        ComponentName cName = new ComponentName(packageName, ISsoService.class.getName());
                        intent.setComponent(cName);
                        KLog.d(logTag, cName.toString());
                        // One latch per app; an app without the service is skipped, not waited for.
                        latch = new CountDownLatch(1);
                        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                            continue;
                        }
                        KLog.d(logTag, "await...");
                        // A service that never connects (a null binder, a crash) is given up
                        // after a while, so the other games are still asked and the listener runs.
                        latch.await(5, TimeUnit.SECONDS);
                        //完成查询token任务，解绑
                        KLog.d(logTag, "notify...");
                        context.unbindService(connection);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onComplete(models);
                }
            }
        }).start();
	}
	
	private ISso iService;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iService = ISso.Stub.asInterface(service);
            KLog.d(logTag, "Bind Success:" + String.valueOf(iService));
            try {
                String token = iService.getSsoToken();
                KLog.d(logTag, "Token received");
                if(!TextUtils.isEmpty(token) && !token.equals("null")){
                	String[] array = token.split(":");
                    if (array.length < 6) {
                        latch.countDown();
                        return;
                    }
                    SsoModel model = new SsoModel();
                    String appid=array[1];
                    String logintoken = array[0];
                    String servermode = array[5];
                    if(TextUtils.isEmpty(appid)||appid.equals("null")||TextUtils.isEmpty(servermode)||servermode.equals("null")||TextUtils.isEmpty(logintoken)||logintoken.equals("null")){
                        latch.countDown();
                        return;
                    }
                    //appid相同不添加
                    if(appid.equals(VariableManager.getInstance().getAppId())){
                    	latch.countDown();
                        return;
                    }
                    //服务器模式不同不添加
                    if(!servermode.toLowerCase().equals(KNPlatform.getInstance().getConfiguration().getServerMode().name().toLowerCase())){
                    	latch.countDown();
                        return;
                    }
                    model.setPackageName(name.getPackageName());
                    model.setAppid(appid);
                    model.setUserid(array[2]);
                    model.setUsername(array[3]);
                    model.setLogintoken(logintoken);
                    model.setServermode(servermode);
                    models.add(model);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            latch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iService = null;
            KLog.d(logTag, "Disconnected...");
        }
    };
    
    //========================================login request========================================
    public void ssoLogin(final Activity activity, final Handler handler, SsoModel ssoModel) {
    	SsoRequestModel model = new SsoRequestModel();
        model.setBasicParams();
        model.setAppid1(ssoModel.getAppid());
        model.setUid(ssoModel.getUserid());
        model.setLoginToken(ssoModel.getLogintoken());
        
        handler.sendEmptyMessage(11);
        Response.ErrorListener errorLister = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(12);
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }

        };
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(0, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handler.sendEmptyMessage(12);
                KLog.i(logTag, "sso login response received");
                JSONObject obj = response;
                if (obj.has("status")) {
                    JSONObject status = obj.optJSONObject("status");
                    if (status.has("error") && status.has("msg")) {
                        if (status.optInt("error")==0) 
                        {
                            String uid = status.optString("uid");
                            String nickname = status.optString("nickname");
                            String message = status.optString("msg");
                            String token = status.optString("login_token");
                            String expire_t1 = status.optString("expire_t1");
                            String sid = status.optString("session_id");
                            String expire_t2 = status.optString("expire_t2");
                            int isWeak = status.optInt("isweak");
                            
                            PreferenceUtils.saveString(activity, "app_id",VariableManager.getInstance().getAppId());
                            PreferenceUtils.saveString(activity, "user_id", uid);
                            PreferenceUtils.saveString(activity, "nickname", nickname);
                            PreferenceUtils.saveString(activity, "login_token", token);
                            PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                            PreferenceUtils.saveString(activity, "message", message);
                            
                            VariableManager.getInstance().setUserId(uid);
        					VariableManager.getInstance().setToken(token);
        					VariableManager.getInstance().setNickname(nickname);
        					VariableManager.getInstance().setSessionId(sid);
        					VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));
        					if(isWeak==1){
        						VariableManager.getInstance().setWeakAccount(true);
        					}else{
        						VariableManager.getInstance().setWeakAccount(false);
        					}
        					
        					KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
        					if (callback != null) {
        						callback.finishLogin(uid, nickname, sid, "false");
        					}
        					LYPlatformAnalytics.onUserLogin(activity, uid);
        					
        					if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION){
        						HashMap<String, Object> params = new HashMap<String, Object>();
            					params.put("userid", uid);
        						Kick9AdvertiseManager.getInstance().onLogin(params);
        					}	
        					//统计事件
        					LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
        					LYPlatformAnalytics.onEvent(activity, "login_by_kick9_account", null);
        					LYPlatformAnalytics.onEvent(activity, "login_by_sso", null);
									
                            handler.sendEmptyMessage(13);
                            return;
                        }else{
                        	CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg"))?"":status.optString("msg"));
                        	return;
                        }
                    }
                }
                CommonDialog.onServerError(activity);
            }
        }
                                                                                            , errorLister));

        mQueue.start();
    }

}
