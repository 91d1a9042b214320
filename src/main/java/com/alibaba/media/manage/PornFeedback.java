/*
 * Holds one piece of feedback on a porn-scan result for a global file, passed in bulk to
 * ManageClient.feedBack. The two-argument constructor marks the original result as correct and
 * leaves score and requestId null; the three-argument one marks it wrong and fills both.
 */
package com.alibaba.media.manage;

/**
 * 色情检测反馈
 *
 */
public class PornFeedback {
	/**
	 * 需要反馈的文件对象
	 */
	private GlobalFileResource file;
	/**
	 * 反馈类型
	 */
	private int type;
	/**
	 * 是否反馈错误
	 */
	private boolean wrong;
	/**
	 * 反馈的置信度
	 */
	private Float score;

	private String requestId;

	public GlobalFileResource getFile() {
		return file;
	}

	public void setFile(GlobalFileResource file) {
		this.file = file;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isWrong() {
		return wrong;
	}

	public void setWrong(boolean wrong) {
		this.wrong = wrong;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public PornFeedback() {
	}

	/**
	 * 正确的请求调用
	 * 
	 * @param file
	 * @param type
	 */
	public PornFeedback(GlobalFileResource file, int type) {
		this.file = file;
		this.type = type;
		this.wrong = false;
	}

	/**
	 * 错误的请求调用
	 * 
	 * @param file
	 * @param type
	 * @param requestId
	 */
	public PornFeedback(GlobalFileResource file, int type, String requestId) {
		this.file = file;
		this.type = type;
		this.wrong = true;
		this.score = 0.0f;
		this.requestId = requestId;
	}

	@Override
	public String toString() {
		return "PornFeedback{" + "file=" + file + ", type=" + type + ", score=" + score + ", wrong=" + wrong
				+ ", requestId=" + requestId + '}';
	}
}
