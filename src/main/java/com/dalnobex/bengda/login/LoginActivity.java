/*
 * Login screen for two routes: phone number with SMS verification code, or WeChat, QQ and Sina
 * OAuth through the Umeng share API. Both routes end in login(), which hands off to
 * UserHelper.login and opens MainActivity when a user comes back. sendCode starts a 60-second
 * countdown and requests a code; the captcha key from the reply is kept in authKey, and phone
 * login is refused while authKey is empty. The countdown Timer ticks off the UI thread and posts
 * each remaining second to handler, which updates the code button. onActivityResult forwards
 * results to UMShareAPI so an OAuth flow can complete.
 */
package com.dalnobex.bengda.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.AuthCodeData;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.XyHttpManage;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.tools.OneSDKInitHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	EditText phoneInput;
	EditText passInput;
	TextView authCodeBtn;
	/**
	 * Captcha key from a successful code request; sent with a phone login and required to be
	 * non-empty for login type 0.
	 */
	String authKey = "";
	View loginBtn;
	View skipBtn;

	/**
	 * Countdown timer for the code button; non-null only while a countdown runs.
	 */
	Timer timer;
	int curTime;
	int maxTime = 60;
	/**
	 * msg.what carries the seconds left. Above zero, the button is greyed, disabled and shows
	 * "N秒重试". At zero or below, it is re-enabled and the timer is cancelled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what <= 0) {
				authCodeBtn.setEnabled(true);
				authCodeBtn.setTextColor(getResources().getColor(R.color.auth_code_color));
				authCodeBtn.setText("发送验证码");
				cancelTime();
			} else {
				authCodeBtn.setEnabled(false);
                authCodeBtn.setTextColor(getResources().getColor(
                        R.color.text_shallow_content));
				authCodeBtn.setText(msg.what + "秒重试");
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected void initView() {
		skipBtn = findViewById(R.id.skipBtn);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips login and opens MainActivity without any saved session.
				goTargetAndFinish(MainActivity.class);
			}
		});

		phoneInput = (EditText) findViewById(R.id.phoneInput);
		passInput = (EditText) findViewById(R.id.passInput);
		authCodeBtn = (TextView) findViewById(R.id.authCodeBtn);
		loginBtn = findViewById(R.id.loginBtn);

		loginBtn.setOnClickListener(this);
		authCodeBtn.setOnClickListener(this);
		findViewById(R.id.activity_login_wx).setOnClickListener(this);
		findViewById(R.id.activity_login_qq).setOnClickListener(this);
		findViewById(R.id.activity_login_sina).setOnClickListener(this);

		// Prefills the phone number saved by the last phone login and moves the cursor to its end.
		phoneInput.setText(BdConfig.getStringByKey("loginAccount"));
		phoneInput.setSelection(phoneInput.getText().toString().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng needs the platform apps' returned results to deliver the mAuthListener callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authCodeBtn:
			sendCode();
			break;
		case R.id.loginBtn:
			if (check()) {
				// Login type 0 is phone login; the password field holds the SMS verification code.
				login(0, phoneInput.getText().toString(), passInput.getText().toString());
			}
			break;
		case R.id.activity_login_wx:
			UMShareAPI.get(this).doOauthVerify( this , SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, mAuthListener);
			break;
		case R.id.activity_login_qq:
			UMShareAPI.get(this).doOauthVerify( this , SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, mAuthListener);

			break;
		case R.id.activity_login_sina:
			UMShareAPI.get(this).doOauthVerify( this , SHARE_MEDIA.SINA.toSnsPlatform().mPlatform, mAuthListener);
			break;
		default:
			break;
		}
	}

	private void cancelTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so it does not keep posting countdown messages after the screen is gone.
		cancelTime();
	}

	private void sendCode() {

		// A bad number shows a message and starts neither the countdown nor the request.
		if (!XyHttpManage.isMobileNum(phoneInput.getText().toString().trim())) {
			showMsg("手机号码不正确");
			return;
		}

		timer = new Timer();
		// Timing example: with delay 0 the first tick runs at once and posts 59. The tick at about
		// 59 seconds posts 0, which re-enables the button and cancels the timer.
		curTime = maxTime;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				curTime--;
				handler.sendEmptyMessage(curTime);
			}
		}, 0, 1000);


		UserHttpManager.getInstance().sendAuthCode(phoneInput.getText().toString(), 1, new OnHttpResponseListener() {
			@Override
			public void onSucces(Object response, boolean isCache) {
				AuthCodeData authCodeData = (AuthCodeData) response;
				// A status other than 1 is a server refusal: its error text is shown and authKey
				// keeps its previous value.
				if(authCodeData.getS() != 1){
					showMsg(authCodeData.getErr_str());
				}else{
					authKey = authCodeData.getD().getCaptchaKey();
				}
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetDisconnect() {

			}
		});
	}

	private boolean check() {
		if (!XyHttpManage.isMobileNum(phoneInput.getText().toString().trim())) {
			showMsg("手机号码不正确");
			return false;
		} else if (passInput.getText().toString().length() < 4) {
			showMsg("验证码错误");
			return false;
		}

		return true;
	}

	// 第三方登录回调接口
	private UMAuthListener mAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			//授权开始的回调
			progressDialog.DialogCreate().show();
		}

		// Maps the platform to a login type (QQ 1, WeChat 2, Sina 3) and uses the openid as user
		// name and the access token as password. WeChat supplies the token under "access_token";
		// QQ and Sina use "accessToken".
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			progressDialog.dismiss();
			debugError("data = " + data);
			int login_type = 0;
			String user_name = "";
			String password = "";
			if(platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()){
				login_type = 2;
				user_name = data.get("openid");
				password = data.get("access_token");
			}else if(platform.ordinal() == SHARE_MEDIA.QQ.ordinal()){
				login_type = 1;
				user_name = data.get("openid");
				password = data.get("accessToken");
			}else if(platform.ordinal() == SHARE_MEDIA.SINA.ordinal()){
				login_type = 3;
				user_name = data.get("openid");
				password = data.get("accessToken");
			}else{
				showMsg("第三方登录异常，请重试。");
				return;
			}

			login(login_type,user_name,password);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			progressDialog.dismiss();
			showMsg(t.getMessage());
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			progressDialog.dismiss();
		}
	};

	private void login(final int login_type, String user_name, String password){
		// Only phone login needs a captcha key; OAuth logins pass whatever authKey holds.
		if (login_type == 0 && TextUtils.isEmpty(authKey)) {
			showMsg("请先获取验证码");
			return;
		}

		String device_id = OneSDKInitHelper.getDevicesId();
		UserHelper.login(user_name, password, login_type, device_id, authKey, new UserHelper.OnLoginListener() {
			@Override
			public void onLogin(UserInfo userInfo) {
				// A null user is how UserHelper reports a network disconnect, so the screen stays
				// open.
				if(userInfo != null){
					goTargetAndFinish(MainActivity.class);
				}
			}

			@Override
			public void onLogout() {

			}

			@Override
			public void onRegister(UserInfo userInfo) {

			}

			@Override
			public void onFail(String errorMsg) {
				showMsg(errorMsg);
			}
		});
	}
}
