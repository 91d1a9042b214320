/*
 * Static helpers that keep login state in BdConfig. login sends credentials through
 * UserHttpManager. When the reply's status is 1, it saves the session key, user, credentials and
 * login type, posts LoginEventMessage(true) on EventBus, and then notifies an optional listener.
 * autoLogin replays the credentials saved that way, logout clears the state once the server has
 * answered, and isLogin checks the saved state and can open LoginActivity.
 */
package com.dalnobex.bengda.login;

import android.content.Intent;
import android.text.TextUtils;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.LoginData;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.entity.event.LoginEventMessage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.tools.OneSDKInitHelper;

import org.greenrobot.eventbus.EventBus;

public class UserHelper {
	/**
	 * Time of the last automatic login attempt, used to throttle autoLogin to one attempt per 2000
	 * ms.
	 */
	public static long longinTime = 0;
	public interface OnLoginListener {
		public void onLogin(UserInfo userInfo); // 登入成功
		public void onLogout(); // 登出
		public void onRegister(UserInfo userInfo); // 注册
		public void onFail(String errorMsg);
	}

	/**
	 * Example: calls at 1000 ms and 2500 ms start only one login, because 1500 ms have passed,
	 * which is less than 2000. Nothing happens unless the "autoLogin" flag saved by a successful
	 * login is set.
	 */
	public static void autoLogin(){
		if(BdConfig.getBooleanByKey("autoLogin")
				&& System.currentTimeMillis() - longinTime >= 2000) {
			longinTime = System.currentTimeMillis();
			String device_id = OneSDKInitHelper.getDevicesId();
			System.out.println("deviceId = "+device_id);
			int login_type = BdConfig.getLoginType();
			String user_name = "";
			String password = "";
			// Type 0 replays the saved phone account and password; any other type replays the
			// saved openid and access token.
			switch (login_type){
				case 0:
					user_name = BdConfig.getStringByKey("loginAccount");
					password = BdConfig.getStringByKey("loginPass");;
					break;
				case 1:
				case 2:
				case 3:
				default:
					user_name = BdConfig.getOpenId();
					password = BdConfig.getAccessToken();
					break;
			}
			if(!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password)){
				// Sends an empty auth key and no listener, so only BdConfig and the EventBus
				// message reflect the outcome.
				login(user_name,password,login_type,device_id,"",null);
			}
		}
	}
	
	public static void login(final String user_name, final String password, final int login_type, String device_id,String auth_key, final OnLoginListener listener){
		UserHttpManager.getInstance().login(login_type,user_name ,password , device_id,auth_key,  new OnHttpResponseListener() {
			@Override
			public void onSucces(Object response, boolean isCache) {
				// Only a status of 1 counts as success; any other status passes the server's error
				// text to onFail.
				LoginData loginData = (LoginData)response;
				if(loginData.getS() != 1){
					if(listener != null){
						listener.onFail(loginData.getErr_str());
					}
				}else{
					UserInfo userInfo = loginData.getD().getUserinfo();
					// Saves the user name and password as they were sent, so autoLogin can replay
					// them later.
					saveLoginUserData(userInfo, user_name, password, userInfo.getKey(), true,login_type);
					EventBus.getDefault().post(new LoginEventMessage(true));
					BdConfig.setLoginType(login_type);
					if(listener != null){
						listener.onLogin(userInfo);
					}
				}
			}

			@Override
			public void onError(String error) {
				if(listener != null){
					listener.onFail(error);
				}
			}

			@Override
			public void onNetDisconnect() {
				if(listener != null){
					// A disconnect is reported as onLogin(null) rather than onFail, so listeners
					// must handle a null user.
					listener.onLogin(null);
				}
			}
		});
	}

	public static void logout(final OnLoginListener listener) {
		// The request sends the session key when it goes out, so the local data is cleared only
		// when it has come back (whatever the outcome).
		UserHttpManager.getInstance().logout(new OnHttpResponseListener() {
			@Override
			public void onSucces(Object response, boolean isCache) {
				clearLoginUserData();
				if(listener != null){
					listener.onLogout();
				}
			}

			@Override
			public void onError(String error) {
				clearLoginUserData();
			}

			@Override
			public void onNetDisconnect() {
				clearLoginUserData();
			}
		});

	}

	private static void clearLoginUserData() {
		// Uses the four-argument overload with a null user, so the stored account and password are
		// kept, while the session key, user and auto-login flag are cleared.
		saveLoginUserData(null,null, null, false);
		EventBus.getDefault().post(new LoginEventMessage(false));
	}

	/**
	 * Stores account and password only when both a user and a non-empty password are given; the
	 * session key, user and auto-login flag are always written.
	 */
	public static void saveLoginUserData(UserInfo user, String password, String key,boolean autoLogin) {
		BdConfig.setSessionKey(key);
		BdConfig.setLoginAccount(user);
		BdConfig.setBooleanByKey("autoLogin", autoLogin);
		if (user != null && !TextUtils.isEmpty(password)) {
			BdConfig.setStringByKey("loginAccount", user.getNickname());
			BdConfig.setStringByKey("loginPass", password);
		}
	}

	/**
	 * Type 0 stores the user name and password as phone credentials; every other type stores them
	 * as openid and access token.
	 */
	public static void saveLoginUserData(UserInfo user, String user_name, String password, String key,boolean autoLogin,int type) {
		BdConfig.setSessionKey(key);
		BdConfig.setLoginAccount(user);
		BdConfig.setBooleanByKey("autoLogin", autoLogin);
		BdConfig.setLoginType(type);
		switch (type){
			case 0:
				BdConfig.setStringByKey("loginAccount", user_name);
				BdConfig.setStringByKey("loginPass", password);
				break;
			case 1:
			case 2:
			case 3:
			default:
				BdConfig.setOpenId(user_name);
				BdConfig.setAccessToken(password);
				break;
		}
	}

	public static boolean isLogin(BaseActivity activity, boolean isNeedToLoginView) {
		boolean isLogin = false;
		// Counts as logged in only with a saved user, a non-empty session key and a user id above
		// zero.
		if (BdConfig.getLoginAccount() != null && !TextUtils.isEmpty(BdConfig.getSessionKey()) && BdConfig.getLoginAccount().getUid() > 0) {
			isLogin = true;
		} else {
			if (isNeedToLoginView && activity != null) {
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				activity.startActivity(loginIntent);
			}
		}
		return isLogin;
	}

	public static boolean isLogin(BaseActivity activity, boolean isNeedToLoginView, int reqCode) {
		boolean isLogin = false;
		if (BdConfig.getLoginAccount() != null && !TextUtils.isEmpty(BdConfig.getSessionKey()) && BdConfig.getLoginAccount().getUid() > 0) {
			isLogin = true;
		} else {
			if (isNeedToLoginView && activity != null) {
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				// Same check as the other overload, but opens the login screen for a result so the
				// caller gets reqCode back in onActivityResult.
				activity.startActivityForResult(loginIntent, reqCode);
			}
		}
		return isLogin;
	}

}
