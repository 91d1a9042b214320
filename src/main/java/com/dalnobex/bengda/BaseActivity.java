/*
 * Abstract base for the app's activities. onCreate installs the crash handler, makes the status
 * bar translucent, wraps the subclass layout beneath a placeholder view, registers the activity
 * with the application and then calls initialize and initView, in that order. The placeholder
 * takes its colour from getDefaultStatusBarColor and its height from the window's visible frame
 * once focus arrives. Helpers cover broadcasts routed to onTTKReceive, navigation that adds
 * FLAG_ACTIVITY_NO_USER_ACTION in the overridden start methods, debug-gated logging, handler
 * posting and screen metrics. onDestroy unregisters the receiver and removes the activity from the
 * application.
 */
package com.dalnobex.bengda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.detail.BdDetatilActivity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.tools.CheckNetState;
import com.dalnobex.bengda.tools.CrashHandler;
import com.dalnobex.bengda.user.UserInfoActivity;
import com.dalnobex.bengda.view.BdProgressDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

	public BengDaApplication application;

	/**
	 * Bound to the looper of the thread that constructs the activity; post, postDelayed and
	 * removeCallbacks all go through this one handler.
	 */
	protected Handler mHandler = new Handler();

	public BdProgressDialog progressDialog;
	/**
	 * Starts at 0, so a first call to setStatusBarColor with colour 0 is skipped as unchanged.
	 */
	private int statusBarColor;

	/**
	 * Set to this in onCreate and used as the Intent context by the go* methods, so it is null
	 * before onCreate runs.
	 */
	public BaseActivity that;
	private boolean initStatusBarFlag = true;
	/**
	 * 用一个View来占位，达到填充状态栏的效果（解决了view上移到状态栏下的问题）
	 */
	public View statusView;

	public TTKBroadcast ttkBroadcast;

	/**
	 * Forwards every broadcast to onTTKReceive, which subclasses override to handle the actions
	 * they registered.
	 */
	protected class TTKBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onTTKReceive(context, intent);
		}
	}

	protected void onTTKReceive(Context context, Intent intent) {
	};

	/**
	 * 注册广播
	 * 
	 * @param actionStr
	 */
	protected void registerTTKBroadcast(String actionStr) {
		// A single receiver is reused, so repeated calls add more action filters to the same
		// instance; the one unregisterReceiver in onDestroy removes all of them.
		if (ttkBroadcast == null) {
			ttkBroadcast = new TTKBroadcast();
		}
		IntentFilter intentFilter = new IntentFilter(actionStr);
		registerReceiver(ttkBroadcast, intentFilter);

	}

	/**
	 * 发送广播
	 * 
	 * @param intent
	 */
	public void sendTTKBroadcast(Intent intent) {
		sendBroadcast(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate on every activity creation and is given the application
		// context, not the activity.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		super.onCreate(savedInstanceState);

		initImmersiveStatusBar();

		// A layout id of 0 skips setContentView, so statusView stays null and the status-bar
		// helpers do nothing.
		if (getLayoutId() != 0) {
			this.setContentView(getLayoutId());
		}

		// Must follow setContentView, because statusView only exists once the wrapped layout has
		// been built.
		setStatusBarColor(getDefaultStatusBarColor());

		// The cast requires the application class to be BengDaApplication. The activity is keyed
		// by its simple class name, the same key onDestroy passes to delActivity.
		application = (BengDaApplication) this.getApplication();
		application.addActivity(this.getClass().getSimpleName(), this);
		progressDialog = new BdProgressDialog(this);
		this.that = this;
		// initialize runs before initView, and both run after application, progressDialog and that
		// are set.
		this.initialize();
		this.initView();
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {

		// From KitKat on, the layout is inflated against a vertical LinearLayout without
		// attaching, so its root gets LinearLayout params, and is placed under statusView.
		// statusView starts at wrap_content with no content, so it has zero height until focus
		// arrives. Below KitKat no wrapper is built and statusView stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linearLayout = new LinearLayout(this);

			View realContentView = getLayoutInflater().inflate(layoutResID, linearLayout, false);
			statusView = new View(this);
			statusView.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(statusView);
			linearLayout.addView(realContentView);

			super.setContentView(linearLayout);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// frame.top is where the visible area starts below the top of the screen, which is the
		// space the status bar covers; for example, 72 gives a 72 px placeholder. This is
		// reapplied on every focus gain.
		if (hasFocus && statusView != null) {
			View view = getWindow().getDecorView();
			Rect frame = new Rect();
			view.getWindowVisibleDisplayFrame(frame);
			ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
			layoutParams.height = frame.top;
			statusView.setLayoutParams(layoutParams);
		}
	}

	@ColorInt
	protected int getDefaultStatusBarColor() {

		// getColor(int, Theme) exists only from API 23, so older devices use the one-argument
		// form.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.home_tab_selected, null) :
				getResources().getColor(R.color.home_tab_selected);
	}

	private void initImmersiveStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void showStatusBarView() {
		if (statusView != null) {
			statusView.setVisibility(View.VISIBLE);
		}
	}

	public void hideStatusBarView() {
		if (statusView != null) {
			statusView.setVisibility(View.GONE);
		}
	}

	private void setStatusBarColor(@ColorInt int color) {

		// The stored colour is updated even when statusView is null.
		if (statusBarColor != color) {
			if (statusView != null) {
				statusView.setBackgroundColor(color);
			}
			statusBarColor = color;
		}
	}

	protected abstract int getLayoutId();

	protected abstract void initialize();

	protected abstract void initView();

	public boolean checkNetState() {
		return CheckNetState.isNetworkAvailable(getApplicationContext());
	}

	public void showMsg(Object msg) {
		BdConfig.showMsg(msg);
	}

	public void hideInputMethod() {
		InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus may return null, so the token is read only when a view has focus.
		if (manager.isActive()) {
			View curV = this.getCurrentFocus(); // 当前界面如果没有获取焦点的View，返回为null，会报错
			if (null != curV) {
				manager.hideSoftInputFromWindow(curV.getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ttkBroadcast != null) {
			unregisterReceiver(ttkBroadcast);
		}
		application.delActivity(this.getClass().getSimpleName());
	}

	@Override
	public void finish() {
		hideInputMethod();
		super.finish();
	}

	// 解决部分系统设置中字体大小影响界面效果
	@Override
	public Resources getResources() {
		// Resets the configuration to defaults, including a font scale of 1, on every call before
		// returning. This also affects getDefaultStatusBarColor and getStatusBarHeight.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	public View getLayoutView(int id) {
		// Inflates with no parent, so the layout root's XML layout params are dropped, and the
		// inflater comes from the application context, not the activity.
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		return inflater.inflate(id, null);
	}

	/**
	 * 跳转到指定的Activity
	 *
	 * @param tartgetActivity
	 */
	public void goTargetActivity(Class<?> tartgetActivity) {
		Intent intent = new Intent(this, tartgetActivity);
		startActivity(intent);
	}

	/**
	 * 跳转到目标页面并销毁当前的Activity
	 *
	 * @param tartgetActivity
	 */
	public void goTargetAndFinish(Class<?> tartgetActivity) {
		// finish runs after the start call and also hides the soft keyboard.
		goTargetActivity(tartgetActivity);
		this.finish();
	}

	public static class SimpleTextChangedListener
			implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	public void startActivity(Intent intent) {
		// The flag is added to the caller's own Intent object, which is changed in place.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivity(intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivityForResult(intent, requestCode);
	}

	public void goBack(View v) {
		this.finish();
	}

	public void debugInfo(Object msg) {
		if (BdConfig.isDebug()) {
			Log.i(this.getClass().getSimpleName(), String.valueOf(msg));
		}
	}

	public void debugError(Object msg) {
		if (BdConfig.isDebug()) {
			if (msg instanceof String) {
				// Only String messages longer than 4000 characters are split; anything else is
				// logged whole.
				if (String.valueOf(msg).length() > 4000) {
					subLog(String.valueOf(msg), this.getClass().getSimpleName());
				} else {
					Log.e(this.getClass().getSimpleName(), String.valueOf(msg));
				}
			} else {
				Log.e(this.getClass().getSimpleName(), String.valueOf(msg));
			}
		}
	}

	public void debugVerbose(Object msg) {
		if (BdConfig.isDebug()) {
			Log.v(this.getClass().getSimpleName(), String.valueOf(msg));
		}
	}

	// 日志过长时按4000字符分段输出
	public static void subLog(String str, String logTag) {
		// For 9000 characters this logs the ranges 0–4000, 4000–8000 and 8000–9000 as three Log.e
		// calls. An empty string logs nothing, and a null string throws inside the try and is
		// caught and printed.
		try {
			int partSize = 4000;
			int start = 0;
			while (start < str.length()) {
				String subStr;
				if (str.length() <= start + partSize) {
					subStr = str.substring(start);
				} else {
					subStr =
							str.substring(start, Math.min(partSize + start, str.length()));
				}
				start += partSize;

				Log.e(logTag, subStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void post(Runnable r) {
		mHandler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	public void removeCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	public int getScreenWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;  // 屏幕宽度（像素）
	}

	/**
	 * 获得屏幕高度
	 *
	 * @return
	 */
	public int getScreenHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;  // 屏幕高度（像素）
	}

	/**
	 * 获取状态栏高度
	 *
	 * @return
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimen status_bar_height; if no such resource exists the id is 0
		// and the method returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 跳转到详情页面
	 *
	 * @param bengDaInfo
	 */

	public void goBengDaInfo(BengDaInfo bengDaInfo) {
		// Depends on that, so it is valid only after onCreate; the target reads the extra under
		// the key bdInfo.
		Intent intent = new Intent(that, BdDetatilActivity.class);
		intent.putExtra("bdInfo", bengDaInfo);
		startActivity(intent);
	}

	/**
	 * 跳转到区域详情页面
	 * @param areaInfo
	 */
	public void goAreaInfo(AreaInfo areaInfo){
		// Depends on that being set; the extra is stored under the key areaInfo.
		Intent intent = new Intent(that, AreaInfoActivity.class);
		intent.putExtra("areaInfo",areaInfo);
		startActivity(intent);
	}
	/**
	 * 跳转到用户个人资料页面
	 *
	 * @param userId
	 */
	public void goUserInfo(int userId) {
		// The user id is passed as an int extra under the key extraUid.
		Intent intent = new Intent(that, UserInfoActivity.class);
		intent.putExtra("extraUid", userId);
		startActivity(intent);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
