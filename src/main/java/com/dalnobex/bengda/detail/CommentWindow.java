/*
 * Builds a bottom popup for writing a comment with optional emoji and up to three attached images,
 * and passes the text and image list to a listener when Send is tapped. The constructor seeds the
 * image list with a placeholder entry (id -1) that the grid shows as the add tile. create() must
 * run before show, dismiss or clear. Picked images arrive through onActivityResult, which the
 * hosting activity has to forward. Dismissal waits for the out animation, then closes the popup
 * through the handler.
 */
package com.dalnobex.bengda.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.emoji.EmojiView;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.image.PhoneConfirmActivity;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.send.SelectImageView;
import com.dalnobex.bengda.tools.BitmapCondense;
import com.dalnobex.bengda.view.SelectPicMenu;
import com.dalnobex.bengda.view.SelectPicMenu.OnSelectMenuClickListener;
import com.shendou.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentWindow {

	private View mView;

	private EmojiView mEmojiView;
	private View imageBtn;
	private View emojiBtn;
	private PopupWindow mPopupWindow;
	private EditText commentEditText;
	private View parentView;
	private GridView gridView;
	private Button commentSendBtn;
	private RelativeLayout menuLayout;
	private  CommentImageAdapter adapter;
	/**
	 * Upper bound on real images; the placeholder stays in the list only while fewer than maxNum
	 * real images are held.
	 */
	int maxNum = 3;
	/**
	 * Message 1 is sent when the dismiss animation ends; it closes the popup and re-enables the
	 * Send button that onAnimationStart disabled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mPopupWindow.dismiss();
				commentSendBtn.setEnabled(true);
			}
		};
	};

	
	BaseActivity baseActivity;
	private List<ImagePath> pathList;
	/**
	 * Sentinel entry with id -1 shown as the add tile; this one instance is reused and located
	 * with indexOf and remove.
	 */
	ImagePath addImagePath;

	SelectPicMenu picMenu;

	/**
	 * Flipped by taps on the backdrop and reset to false by taps on the text field.
	 */
	boolean isDissmis;
	public CommentWindow(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		pathList=new ArrayList<ImagePath>();
		addImagePath = new ImagePath();
		addImagePath.setId(-1);
		pathList.add(addImagePath);

		picMenu = new SelectPicMenu(baseActivity);
		picMenu.setIsOperate(true);
		picMenu.create();
		picMenu.setOnSelectMenuClickListener(new OnSelectMenuClickListener() {
			
			@Override
			public int onClick() {
				// Remaining slots, counting the placeholder as free: with only the placeholder the
				// size is 1, giving 3 - 1 + 1 = 3; with two images plus the placeholder, 3 - 3 + 1
				// = 1. A result of zero shows a limit message and is still returned.
				int selectImageNum = maxNum - pathList.size() + 1;
				if(selectImageNum == 0){
					baseActivity.showMsg("亲，最多只能选择"+maxNum+"张图片哦，删除几张再来点我吧");
				}
				return selectImageNum;
			}
		});
		
	}

	private OnSendDataListener mOnSendDataListener;

	/**
	 * Receives the trimmed text and the live image list, which may still contain the placeholder
	 * with id -1.
	 */
	public interface OnSendDataListener {
		public void onSend(String content, List<ImagePath> pathList);
	}

	public void setOnSendDataListener(OnSendDataListener onSendDataListener) {
		this.mOnSendDataListener = onSendDataListener;
	}

	/**
	 * Has no effect before create, because imageBtn is only assigned there.
	 */
	public void setImageBtnShowHide(boolean isHide) {

		if (imageBtn != null) {
			if (isHide)
				imageBtn.setVisibility(View.GONE);
			else
				imageBtn.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Inflates the layout, wires the emoji panel, image grid and buttons, and wraps everything in
	 * a full-screen focusable popup; show, dismiss and clear all rely on the views and adapter
	 * built here.
	 */
	public void create() {
		mView = LayoutInflater.from(baseActivity).inflate(
				R.layout.comment_layout, null);
		menuLayout=(RelativeLayout)mView.findViewById(R.id.menuLayout);
		// Stays hidden until show makes it visible with the in animation.
		menuLayout.setVisibility(View.GONE);

		commentEditText = (EditText) mView.findViewById(R.id.et_input);
		mEmojiView = (EmojiView) mView.findViewById(R.id.emojiView);
		parentView = mView.findViewById(R.id.group_emoji_container);

		emojiBtn = mView.findViewById(R.id.iv_emoji);
		imageBtn = mView.findViewById(R.id.iv_more_menu);
		
		gridView = (GridView) mView.findViewById(R.id.gridView);
		commentSendBtn = (Button) mView.findViewById(R.id.btn_send_msg);
		
		adapter=new CommentImageAdapter(baseActivity, pathList);

		// Spanning the whole screen means taps outside the input bar land on mView, whose click
		// listener closes the popup.
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.popupwindowStyle);
		mPopupWindow.update();

		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// ADJUST_RESIZE shrinks the popup window when the keyboard opens, keeping the bottom input
		// bar above it.
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder opens the picker menu; any other tile is removed, and the
				// placeholder is re-appended if the list is below maxNum and lacks it: [a, b, c]
				// minus b gives [a, c], size 2 < 3, so it becomes [a, c, +].
				if(pathList.get(position).getId()==-1){
					picMenu.show();
				}else{
					pathList.remove(position);
					if(pathList.size()<maxNum&&pathList.indexOf(addImagePath)==-1){
						pathList.add(addImagePath);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Backdrop tap: dismisses, hides the keyboard and flips isDissmis; when the flag was
		// already true it calls dismiss a second time and clears it. Finally it hides the
		// emoji/image panel container.
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				hideInputMethod();

				if (isDissmis) {

				}
				if (isDissmis) {
					dismiss();
					isDissmis = false;
				} else {
					isDissmis = true;
				}
				hideInputMethod();

				if (parentView.getVisibility() == View.VISIBLE)
					parentView.setVisibility(View.GONE);

			}
		});

		mEmojiView
				.setNomalEmojiClickListener(new EmojiView.NomalEmojiOnClickListener() {
					@Override
					public void onNomalEmojiClick(Emojicon emojicon) {
						EmojiView.input(commentEditText, emojicon);
					}
				});
		mEmojiView
				.setNomalEmojiBackspaceClickedListener(new EmojiView.NomalEmojiBackspaceClickedListener() {
					@Override
					public void onNomalEmojiBackspaceClicked() {
						EmojiView.backspace(commentEditText);
					}
				});

		// Hides the emoji/image panel container and resets the backdrop toggle.
		commentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentView.setVisibility(View.GONE);
				isDissmis = false;
			}
		});
		// Shared by both toolbar buttons; showMenuView picks the panel from the clicked view's id.
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuView(v.getId());
			}
		};

		emojiBtn.setOnClickListener(onClickListener);
		imageBtn.setOnClickListener(onClickListener);
		commentSendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent while no listener is set; getPathList hands over the internal
				// list itself.
				if(mOnSendDataListener!=null){
					mOnSendDataListener.onSend(commentEditText.getText().toString().trim(), getPathList());
				}
			}
		});
	}

	/**
	 * Restores the constructor's state of just the placeholder, plus an empty text field; needs
	 * the adapter and field that create builds.
	 */
	public void clear() {
		pathList.clear();
		pathList.add(addImagePath);
		adapter.notifyDataSetChanged();
		commentEditText.setText("");
	}
	
	/**
	 * Inserts before the placeholder so it stays last, or at index 0 if it is gone; if the list
	 * then exceeds maxNum the placeholder is dropped. Example: [a, b, +] plus c gives [a, b, c,
	 * +], size 4 > 3, leaving [a, b, c].
	 */
	private void addImagePath(ImagePath xyImagePath) {
		if(pathList.indexOf(addImagePath) != -1){
			pathList.add(pathList.indexOf(addImagePath), xyImagePath);
		}else{
			//如果+没有在里面就从0开始加
			pathList.add(0, xyImagePath);
		}
		if(pathList.size()>maxNum){
			//如果超出最大值删除+
			pathList.remove(addImagePath);
		}
	}

	public List<ImagePath> getPathList() {
		return pathList;
	}

	/**
	 * Three branches: an album multi-select result matched by resultCode alone, a camera result
	 * that opens the confirm screen with request code 10 and the captured file path from picMenu,
	 * and a confirm result that adds that single image. Each added image carries its original
	 * pixel size from BitmapCondense.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == PhotoGridActivity.RESULT_SELECT && data != null) {
			// 从相册多选
			ArrayList<String> selectedPics = data
					.getStringArrayListExtra("paths");
			for (String picStr : selectedPics) {
				int[] size = BitmapCondense.computOriginalSize(picStr);
				ImagePath xyImagePath = new ImagePath();
				// Album picks that are GIF files get isGif 1; the confirm branch never sets this
				// flag.
				if (SelectImageView.isGifFile(new File(picStr))) {
					xyImagePath.setIsGif(1);
				}
				xyImagePath.setWidth(size[0]);
				xyImagePath.setHeight(size[1]);
				xyImagePath.setUrl(picStr);
				addImagePath(xyImagePath);
			}
			adapter.notifyDataSetChanged();
			
		} else if (SelectPicMenu.REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
			// 拍照
			Intent intent = new Intent(baseActivity,
					PhoneConfirmActivity.class);
			intent.putExtra("path", picMenu.getFileImageName());
			baseActivity.startActivityForResult(intent, 10);
		} else if (resultCode == PhoneConfirmActivity.RESULT_CONFIRM && data != null) {
			String imgPath = data.getStringExtra("path");

			// An empty or missing path adds nothing.
			if (!TextUtils.isEmpty(imgPath)) {
				ImagePath xyImagePath = new ImagePath();
				xyImagePath.setUrl(imgPath);
				int[] size = BitmapCondense.computOriginalSize(imgPath);
				xyImagePath.setWidth(size[0]);
				xyImagePath.setHeight(size[1]);
				addImagePath(xyImagePath);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Hides the keyboard at once, then 400 ms later shows the panel container with the image grid
	 * for the image button and the emoji view for any other id.
	 */
	private void showMenuView(int id) {
		hideInputMethod();
		final int menuId = id;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				parentView.setVisibility(View.VISIBLE);
				if (menuId == R.id.iv_more_menu) {
					gridView.setVisibility(View.VISIBLE);
					mEmojiView.setVisibility(View.GONE);
				} else {
					mEmojiView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}
			}
		}, 400);
	}

	/**
	 * Does nothing before create, while commentEditText is still null, or when the input method
	 * manager reports itself inactive.
	 */
	private void hideInputMethod() {
		InputMethodManager inputMethodManager = (InputMethodManager) baseActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive() && commentEditText != null) {
			inputMethodManager.hideSoftInputFromWindow(
					commentEditText.getWindowToken(), 0);
		}
	}

	/** 显示输入法 */
	private void showInputMethod() {
		InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // toggleSoftInput flips the keyboard's state rather than forcing it open, so a
            // keyboard already showing is hidden by this call.
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 在底部显示评论窗口
	 */
	public void show() {
		// The keyboard is toggled before the popup appears; menuLayout then shows with the in
		// animation unless getInAnimation returns 0.
		showInputMethod();
		mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);

		menuLayout.setVisibility(View.VISIBLE);
		if (this.getInAnimation() != 0) {
			Animation animation = AnimationUtils.loadAnimation(baseActivity,
					this.getInAnimation());
			menuLayout.setAnimation(animation);
		}
		
	}

	/**
	 * PopupWindow消失
	 */
	public void dismiss() {
		// With an out animation the popup is not closed here: the listener disables the backdrop
		// and Send when the animation starts, and at its end re-enables the backdrop and sends
		// message 1 for the handler to close the popup. With 0 it closes immediately.
		hideInputMethod();
		menuLayout.setVisibility(View.GONE);

		if (this.getOutAnimation() != 0) {
			Animation animation = AnimationUtils.loadAnimation(baseActivity,
					this.getOutAnimation());

			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mView.setEnabled(false);
					commentSendBtn.setEnabled(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mView.setEnabled(true);
					handler.sendEmptyMessage(1);
				}
			});
			menuLayout.setAnimation(animation);
		} else {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Subclasses may override either resource; returning 0 skips the animation.
	 */
	protected int getInAnimation() {
		return R.anim.roll_out;
	}

	protected int getOutAnimation() {
		return R.anim.top_out;
	}
}
