/*
 * Describes one tab of the emoji panel strip: its emoji type, the package it shows, how many pages
 * that package fills, and its icon. The icon is held as an int for the normal and custom cases and
 * as a string path for the big case. It is a plain holder with getters and setters and no checks.
 */
package com.dalnobex.bengda.emoji;

public class Panel {

	private int mEmojiType;
	private String mPackageName;
	private int mPagerNum;
	private int mNomalIcon;
	private String mBigIcon;
	private int mCustomIcon;
	
	
	public int getCustomIcon() {
		return mCustomIcon;
	}

	public void setCustomIcon(int customIcon) {
		this.mCustomIcon = customIcon;
	}
	
	public int getPagerNum() {
		return mPagerNum;
	}
	
	public void setPagerNum(int num) {
		this.mPagerNum = num;
	}
	
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public int getEmojiType() {
		return mEmojiType;
	}
	
	public void setEmojiType(int emojiType) {
		this.mEmojiType = emojiType;
	}
	
	public int getNomalIcon() {
		return mNomalIcon;
	}
	
	public void setNomalIcon(int nomalIcon) {
		this.mNomalIcon = nomalIcon;
	}
	
	public String getBigIcon() {
		return mBigIcon;
	}
	
	public void setBigIcon(String bigIconPath) {
		this.mBigIcon = bigIconPath;
	}
}
