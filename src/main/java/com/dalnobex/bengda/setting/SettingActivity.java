/*
 * Profile settings screen. initialize builds the image loader, the photo menu and a male/female
 * picker. initView binds the rows, then fills them from the stored login account, which needs the
 * loader set up earlier. Nickname and sign are edited through EditTextActivity, sex through the
 * picker, and the avatar through gallery or camera followed by an upload. Each of these ends in
 * updateUserData, which sends one field to the server and, on success, writes it into the stored
 * account and redraws the rows. The push toggle is persisted under PUSH_ENABLE. Logout asks for
 * confirmation, then opens the login screen and finishes every other tracked activity.
 */
package com.dalnobex.bengda.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.image.PhoneConfirmActivity;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.login.LoginActivity;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.tools.UploadFile;
import com.dalnobex.bengda.view.RoundImageView;
import com.dalnobex.bengda.view.ScreenMenu;
import com.dalnobex.bengda.view.SelectAdapter;
import com.dalnobex.bengda.view.SelectPicMenu;
import com.dalnobex.bengda.view.TextDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {
	private RoundImageView rivHead;
	private TextView tvNickName,tvSex,tvSign;
	private ToggleButton tbNotify;
	/**
	 * Mirrors both the toggle's state and the PUSH_ENABLE flag. It starts false, which
	 * setNeedNotify's change check relies on.
	 */
	private boolean needNotify = false;
	public static final int REQUEST_SIGN_CODE = 326;
	public static final int REQUEST_NICNNAME_CODE = 328;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.activity_attention_tv_title);
		tvTitle.setText("个人设置");
		rivHead = (RoundImageView) findViewById(R.id.activity_setting_riv_head);
		tvNickName = (TextView) findViewById(R.id.activity_setting_tv_nick_name);
		tvSex = (TextView) findViewById(R.id.activity_setting_tv_sex);
		tvSign = (TextView) findViewById(R.id.activity_setting_tv_sign);
		tbNotify = (ToggleButton) findViewById(R.id.activity_setting_tb_notify);
		findViewById(R.id.activity_setting_ll_select_head).setOnClickListener(mOnClickListener);
		findViewById(R.id.activity_setting_ll_nick_name).setOnClickListener(mOnClickListener);
		findViewById(R.id.activity_setting_ll_sex).setOnClickListener(mOnClickListener);
		findViewById(R.id.activity_setting_ll_sign).setOnClickListener(mOnClickListener);
		findViewById(R.id.activity_setting_ll_notify).setOnClickListener(mOnClickListener);
		findViewById(R.id.activity_setting_bt_logout).setOnClickListener(mOnClickListener);
		tbNotify.setOnToggleChanged(mOnToggleChanged);
		initUserData();
		// This runs without animation. A stored true flips the toggle on. A stored false matches
		// the initial field value, so nothing happens and the toggle keeps its layout state.
		setNeedNotify(BdConfig.getBooleanByKey("PUSH_ENABLE", true), false);
	}
	private void initUserData() {
		UserInfo userInfo=BdConfig.getLoginAccount();
		tvNickName.setText(userInfo.getNickname());
		tvSex.setText(userInfo.getSexString());
		tvSign.setText(userInfo.getSign());
		imageLoader.displayImage(userInfo.getAvatar(), rivHead,options);
	}

	@Override
	protected void initialize() {
		imageLoader=ImageLoader.getInstance();
		options=application.headOptions();
		selectPicMenu = new SelectPicMenu(that);
		selectPicMenu.create();
		final SelectAdapter selectAdapter = new SelectAdapter(that, new String[] { "男", "女" }, true);
		screenMenu = new ScreenMenu(that);
		screenMenu.setAdapter(selectAdapter);
		screenMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are matched by their label strings, and the server gets 1 for "男" and 2
				// for "女". Any other item sends nothing.
				if (selectAdapter.getItem(position).equals("男")) {
					updateUserData("sex", 1);
				} else if (selectAdapter.getItem(position).equals("女")) {
					updateUserData("sex", 2);
				}
			}
		});
		screenMenu.create();
	}

	private void setNeedNotify(boolean needNotify) {
		setNeedNotify(needNotify, true);
	}

	private void setNeedNotify(boolean needNotify, boolean needAnim) {
		// A call with the value already held does nothing, so it neither rewrites the preference
		// nor moves the toggle again.
		if (this.needNotify != needNotify) {
			this.needNotify = needNotify;
			BdConfig.setBooleanByKey("PUSH_ENABLE", needNotify);
			if (needNotify)
				tbNotify.setToggleOn(needAnim);
			else
				tbNotify.setToggleOff(needAnim);
		}
	}


	private ToggleButton.OnToggleChanged mOnToggleChanged = new ToggleButton.OnToggleChanged() {
		@Override
		public void onToggle(boolean on) {
			// A user flip from the toggle itself goes through the animated path and is persisted.
			setNeedNotify(on);
		}
	};


	private void editSign() {
		Intent intent = new Intent(that, EditTextActivity.class);
		intent.putExtra(EditTextActivity.EXTRA_STRING, BdConfig.getLoginAccount().getSign());
		// Signatures are capped at 20 characters. Nicknames are not given a cap here, so they get
		// EditTextActivity's default of 10.
		intent.putExtra(EditTextActivity.EXTRA_MAX_SIZE, 20);
		startActivityForResult(intent, REQUEST_SIGN_CODE);
	}
	private void editNickname() {
		Intent intent = new Intent(that, EditTextActivity.class);
		intent.putExtra(EditTextActivity.EXTRA_STRING, BdConfig.getLoginAccount().getNickname());
		startActivityForResult(intent, REQUEST_NICNNAME_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign and nickname results are matched by request code. The gallery and confirm-screen
		// results are matched only by result code. An empty returned string is reported to the
		// user and never sent to the server.
		if (requestCode == REQUEST_SIGN_CODE && data != null) {
			String sign = data.getStringExtra(EditTextActivity.EXTRA_STRING);
			
			if (TextUtils.isEmpty(sign))
				showMsg("签名不能为空");
			else
				updateUserData("sign", sign);
		} else if (requestCode == REQUEST_NICNNAME_CODE && data != null) {
			String nickname = data.getStringExtra(EditTextActivity.EXTRA_STRING);
			if (TextUtils.isEmpty(nickname))
				showMsg("昵称不能为空");
			else
				updateUserData("nickname", nickname);
		} else if (resultCode == PhotoGridActivity.RESULT_SELECT && data != null) {
			String path = data.getStringExtra("path");
			uploadAvatar(path);
		} else if (SelectPicMenu.REQUEST_CAMERA == requestCode && Activity.RESULT_OK == resultCode) {
			Intent intent = new Intent(that, PhoneConfirmActivity.class);
			intent.putExtra("path", selectPicMenu.getFileImageName());
			startActivityForResult(intent, 10);
		} else if (resultCode == PhoneConfirmActivity.RESULT_CONFIRM && data != null) {
			String imgPath = data.getStringExtra("path");
			uploadAvatar(imgPath);
		}
	}
	
	private void uploadAvatar(String path){
		// An empty or null path is ignored silently.
		if (!TextUtils.isEmpty(path)) {
			final UploadFile uploadFile = new UploadFile(path);
			uploadFile.setOnUploadFileListener(new UploadFile.OnUploadFileListener() {
				@Override
				public void onUploadComplete(String result) {
					showMsg("修改成功");
					// The upload's result string is what gets stored as the avatar value.
					updateUserData("avatar", result);
				}

				@Override
				public void onUploadFailed() {
					showMsg("头像上传失败");
				}
			});
			uploadFile.excute(2);
		}
	}


	private void updateUserData(final String key, final Object value) {
		// Each request carries a single key/value pair.
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put(key, value);
		UserHttpManager.getInstance().updateInfo(paramsMap, new AbstractHttpRepsonse() {
			@Override
			public void onSucces(Object result, boolean isCache) {
				BaseEntity baseEntity = (BaseEntity) result;
				// The local account changes only when the response's s field is 1. Otherwise the
				// server's error string is shown and the stored data stays as it was.
				if(baseEntity.getS()!=1)
					showMsg(baseEntity.getErr_str());
				else {
					UserInfo userInfo=BdConfig.getLoginAccount();
					switch (key) {
					case "nickname":
						userInfo.setNickname(String.valueOf(value));
						break;
					case "sign":
						userInfo.setSign(String.valueOf(value));
						break;
					case "avatar":
						userInfo.setAvatar(String.valueOf(value));
						break;
					case "sex":
						// The sex value is always an autoboxed int (1 or 2) coming from the
						// picker, so this cast matches it.
						userInfo.setSex((Integer)value);
						break;
					default:
						break;
					}
					// The edited account is saved back and the rows are refreshed from the saved
					// copy.
					BdConfig.setLoginAccount(userInfo);
					initUserData();
					showMsg("修改成功");
				}
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_setting_ll_select_head:
				selectPicMenu.show();
				break;
			case R.id.activity_setting_ll_nick_name:
				editNickname();
				break;
			case R.id.activity_setting_ll_sex:
				screenMenu.show();
				break;
			case R.id.activity_setting_ll_sign:
				editSign();
				break;
			case R.id.activity_setting_ll_notify:
				// A tap on the row flips the current state with animation, the same as touching
				// the toggle.
				setNeedNotify(!needNotify);
				break;
			case R.id.activity_setting_bt_logout:
				TextDialog.Builder builder = new TextDialog.Builder(that);
				builder.setMessage("确定退出登录？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog only triggers the logout. Navigation happens in
						// mLogoutListener.onLogout.
						UserHelper.logout(mLogoutListener);
					}
				});
				builder.create().show();
				break;
			}
		}
	};
	private UserHelper.OnLoginListener mLogoutListener = new UserHelper.OnLoginListener() {
		@Override
		public void onRegister(UserInfo data) {
		};

		@Override
		public void onLogin(UserInfo data) {
		}

		@Override
		public void onLogout() {
			startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			// Every tracked activity whose key is not LoginActivity's simple name is finished, so
			// after logout only the login screen remains.
			for (String key : application.getActivityMap().keySet()) {
				if (!LoginActivity.class.getSimpleName().equals(key)) {
					application.getActivityMap().get(key).finish();
				}
			}
		}

		@Override
		public void onFail(String msg) {
		};
	};

	ScreenMenu screenMenu;
	SelectPicMenu selectPicMenu;

}
