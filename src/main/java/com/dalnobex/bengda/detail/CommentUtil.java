/*
 * Sends a comment or a reply on post postId through a CommentWindow created with this helper.
 * sendComment shows the window. When the user sends, it uploads the picked pictures with
 * UploadFile, packs text and picture data into a JSON string and posts it with BengDaHttpManage.
 * On success it builds a local CommentInfo for the logged-in user, puts it first among the
 * parent's replies when replying, and passes the result to OnSendCommListener. Activity results
 * must be forwarded through onActivityResult to reach the window.
 */
package com.dalnobex.bengda.detail;

import android.content.Intent;
import android.text.TextUtils;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.entity.SendCommentData;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.send.Content;
import com.dalnobex.bengda.tools.UploadFile;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentUtil {

	/**
	 * Created and prepared once in the constructor; show and sendComment reuse it.
	 */
	CommentWindow commentWindow;
	BaseActivity baseActivity;
	/**
	 * Post that every comment sent by this helper belongs to.
	 */
	int postId;

	OnSendCommListener mOnSendCommListener;

	public void setOnSendCommListener(
			OnSendCommListener mOnSendCommListener) {
		this.mOnSendCommListener = mOnSendCommListener;
	}

	public CommentUtil(BaseActivity baseActivity, int postId) {
		super();
		this.baseActivity = baseActivity;
		this.postId = postId;
		commentWindow = new CommentWindow(baseActivity);
		commentWindow.create();
	}

	/**
	 * Shows the input window; only sendComment sets the send handler.
	 */
	public void show() {
		if (commentWindow != null) {
			commentWindow.show();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (commentWindow != null) {
			commentWindow.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * commentInfo is the parent being replied to, or null for a top-level comment.
	 */
	public void sendComment(final CommentInfo commentInfo) {
		// The picture button state is true only when replying to a parent.
		commentWindow.setImageBtnShowHide(commentInfo == null ? false : true);
		commentWindow.show();
		// Each call replaces the send listener, so the latest commentInfo is the parent that the
		// next send uses.
		commentWindow
				.setOnSendDataListener(new CommentWindow.OnSendDataListener() {

					@Override
					public void onSend(final String text,
							final List<ImagePath> lists) {
						// Nothing is sent when there is neither text nor a picture; the add tile
						// (id -1) that lists always holds while there is room is no picture.
						int picNum = 0;
						for (ImagePath imagePath : lists) {
							if (imagePath.getId() != -1) {
								picNum++;
							}
						}
						if (TextUtils.isEmpty(text) && picNum == 0) {
							return;
						}
						// The list is handed to the upload as given, add tile included, and the
						// JSON is built only once the upload reports completion.
						final UploadFile uploadFile = new UploadFile(lists);
						uploadFile
								.setOnUploadFileListener(new UploadFile.OnUploadFileListener() {

									@Override
									public void onUploadComplete(String response) {
										// Each pics entry carries url, width, height, type and
										// isGif for one picture, skipping the add tile; an entry
										// whose fields fail to be written is left out.
										JSONArray jsonArray = new JSONArray();
										for (ImagePath imagePath : lists) {
											if (imagePath.getId() != -1) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("url",
															imagePath.getUrl());
													jsonObject.put("width",
															imagePath.getWidth());
													jsonObject
															.put("height",
																	imagePath
																			.getHeight());
													jsonObject
													.put("type",
															imagePath
																	.getType());
													jsonObject
													.put("isGif",
															imagePath
																	.getIsGif());
													jsonArray.put(jsonObject);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
										// This object becomes the request body; for example, text
										// only gives {"content":"hi","pics":[]}.
										JSONObject jsonObject = new JSONObject();
										try {
											jsonObject.put("content", text);
											jsonObject.put("pics", jsonArray);
											final String content = jsonObject
													.toString();
											sendEmit(content, commentInfo);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onUploadFailed() {
										// On upload failure nothing is sent and the window stays
										// open.
										baseActivity.showMsg("图片上传失败");
									}
								});
						uploadFile.excute(4);
					}
				});

	}

	private void sendEmit(final String content, final CommentInfo parentCmInfo) {
		// The progress dialog is dismissed on each of the three callback paths below.
		this.baseActivity.progressDialog.DialogCreate().show();
		// A parent id of 0 is sent for a top-level comment.
		BengDaHttpManage.getInstance().sendComment(content, postId,
				parentCmInfo == null ? 0 : parentCmInfo.getId(),
				new AbstractHttpRepsonse() {
					@Override
					public void onSucces(Object obj, boolean isCache) {
						baseActivity.progressDialog.dismiss();
						SendCommentData baseEntity = (SendCommentData) obj;
						// An s other than 1 is a failure; its err_str is shown and the window is
						// left open.
						if (baseEntity.getS() != 1) {
							baseActivity.showMsg(baseEntity.getErr_str());
						} else {
							baseActivity.showMsg("评论成功");
							commentWindow.dismiss();
							commentWindow.clear();
							final UserInfo userInfo = BdConfig.getLoginAccount();
							final CommentInfo commentInfo = new CommentInfo();
							commentInfo.setAvatar(userInfo.getAvatar());
							commentInfo.setPostid(postId);
							commentInfo.setNickname(userInfo.getNickname());
							commentInfo.setUid(userInfo.getUid());
							// content is parsed back into Content so the local copy shows the same
							// text and pictures that were sent.
							commentInfo.setContent(BdConfig.pareData("",
									content, Content.class));
							commentInfo
									.setParent_commid(parentCmInfo == null ? 0
											: parentCmInfo.getId());
							commentInfo.setId(baseEntity.getD().getCommid());
							// Stored in seconds, matching CommentHolder, which multiplies by
							// 1000L.
							commentInfo.setTime((int) (System
									.currentTimeMillis() / 1000));
							if (parentCmInfo != null) {
								// Inserting at index 0 makes the new reply appear first among the
								// parent's replies; the parent's childs list must not be null.
								parentCmInfo.getChilds().add(0, commentInfo);
							}
							
							if (mOnSendCommListener != null) {
								// The listener receives the updated parent for a reply, or the new
								// comment itself for a top-level one.
								mOnSendCommListener.onSend(parentCmInfo == null ? commentInfo : parentCmInfo);
							}

						}
					}

					@Override
					public void onError(String error) {
						baseActivity.progressDialog.dismiss();
						super.onError(error);
					}

					@Override
					public void onNetDisconnect() {
						baseActivity.progressDialog.dismiss();
						super.onNetDisconnect();
					}
				});
	}

	/**
	 * Told about a comment once the server has accepted it.
	 */
	public interface OnSendCommListener {
		public void onSend(CommentInfo commInfo);
	}

}
