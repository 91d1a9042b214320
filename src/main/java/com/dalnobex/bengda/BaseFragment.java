/*
 * Abstract base for fragments. onCreateView inflates the layout from getLayoutId (none when it is
 * 0), takes the host as a BaseActivity along with its application field, and then calls initialize
 * and initView before returning the view. Broadcast receivers are registered through the host
 * activity, forward to onTTKFragmentReceive, and are unregistered in onDestroy. When menu
 * visibility is turned off, the root view is hidden.
 */
package com.dalnobex.bengda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnobex.bengda.config.BdConfig;

public abstract class BaseFragment extends Fragment {

	protected BaseActivity baseActivity;
	protected BengDaApplication application;

	protected View fragmentView;
	protected TTKFragmentBroadcast ttkFragmentBroadcast;

	/**
	 * Forwards every broadcast to onTTKFragmentReceive, which subclasses override.
	 */
	protected class TTKFragmentBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onTTKFragmentReceive(context, intent);
		}
	}
	protected void onTTKFragmentReceive(Context context, Intent intent){};

	/**
	 * 注册广播
	 * @param actionStr
	 */
	protected void registerTTKFragmentBroadcast(String actionStr) {
		// Reuses one receiver, and registration uses baseActivity, so this needs onCreateView to
		// have run; before then baseActivity is null.
		if (ttkFragmentBroadcast == null) {
			ttkFragmentBroadcast = new TTKFragmentBroadcast();
		}
		IntentFilter intentFilter = new IntentFilter(actionStr);
		baseActivity.registerReceiver(ttkFragmentBroadcast, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// With id 0, fragmentView stays null, onCreateView returns null and findViewById reports
		// an error and returns null.
		if (getLayoutId() != 0) {
			fragmentView = inflater.inflate(getLayoutId(), container, false);
		}
		// The host must extend BaseActivity or this cast throws; application is read from the
		// field the host set in its own onCreate.
		baseActivity = (BaseActivity) getActivity();
		application = baseActivity.application;
		this.initialize();
		this.initView();
		return fragmentView;
	}

	public  abstract int getLayoutId();

	public View  findViewById(int id){
		View view = null;
		// Searches only fragmentView; before inflation, or with no layout, it prints to stderr and
		// returns null.
		if(fragmentView==null){
			System.err.println(this.getClass().getSimpleName()+" fragmentView isNull");
			view = null;
		}else{
			view = fragmentView.findViewById(id);
		}
		return view;
	}

	protected abstract void initialize();
	protected abstract void initView();

	public void debugInfo(Object msg) {
		if (BdConfig.isDebug()) {
			Log.i(this.getClass().getSimpleName(), String.valueOf(msg));
		}
	}

	public void debugError(Object msg) {
		if (BdConfig.isDebug()) {
			Log.e(this.getClass().getSimpleName(), String.valueOf(msg));
		}
	}

	public void debugVerbose(Object msg) {
		if (BdConfig.isDebug()) {
			Log.v(this.getClass().getSimpleName(), String.valueOf(msg));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void sendTTKBroadcast(Intent intent) {
		baseActivity.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ttkFragmentBroadcast != null) {
			// Unregisters from the same activity context used for registration, which removes
			// every filter added for this receiver.
			baseActivity.unregisterReceiver(ttkFragmentBroadcast);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// As in BaseActivity, the flag is added to the caller's Intent in place.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Before the view exists getView is null and nothing changes; otherwise the root switches
		// between VISIBLE and GONE to match menu visibility.
		if (this.getView() != null) {
			if (menuVisible) {
				this.getView().setVisibility(View.VISIBLE);
			} else {
				this.getView().setVisibility(View.GONE);

			}
		}
	}


}
