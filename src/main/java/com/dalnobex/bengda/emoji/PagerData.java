/*
 * Holds the data for one page of an emoji pager: the emoji type and package it belongs to, how
 * many pages the package has and which page this is. It also holds the page's content as Emojicon
 * items, big-item strings or custom strings, plus the Panel it is shown under. It has no logic;
 * each setter stores the given reference and each getter returns it.
 */
package com.dalnobex.bengda.emoji;

import com.shendou.emojicon.emoji.Emojicon;

public class PagerData {
	private int mEmojiType;
	private String mPackageName;
	private int mTotlePagerNum;
	private int mPageNumInPackage;
	private Emojicon[] mNomals;
	private String[] mBigs;
	private Panel mPanel;
	private String[] mCustoms;
	
	public PagerData() {
		
	}
	
	public String[] getCustom() {
		return mCustoms;
	}

	public void setCustom(String[] Custoom) {
		this.mCustoms = Custoom;
	}

	public Panel getPanel() {
		return mPanel;
	}

	public void setPanel(Panel panel) {
		this.mPanel = panel;
	}

	public void setTotlePagerNum(int num) {
		this.mTotlePagerNum = num;
	}
	
	public int getTotlePagerNum() {
		return mTotlePagerNum;
	}
	
	public void setPageNum(int num) {
		this.mPageNumInPackage = num;
	}
	
	public int getPageNum() {
		return this.mPageNumInPackage;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	
	public int getEmojiType() {
		return mEmojiType;
	}
	
	public void setEmojiType(int dataType) {
		this.mEmojiType = dataType;
	}
		
	public Emojicon[] getNomals() {
		return mNomals;
	}

	public void setNomals(Emojicon[] nomals) {
		this.mNomals = nomals;
	}
	
	public String[] getBigs() {
		return mBigs;
	}

	public void setBigs(String[] bigList) {
		this.mBigs = bigList;
	}
}
