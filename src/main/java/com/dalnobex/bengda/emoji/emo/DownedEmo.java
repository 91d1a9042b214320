/*
 * Describes an emoticon pack already unpacked on disk: its folder path, display name, folder name
 * and the path of the thumbnail inside that folder. Both constructors derive the same values; for
 * a folder named 61 the thumbnail is the file plane_png inside it.
 */
package com.dalnobex.bengda.emoji.emo;

import java.io.File;

/**
 * 已下载表情对象
 */
public class DownedEmo {

	/** 文件路径 **/
	private String zDir;

	/** name **/
	private String zName;
	
	/** 文件夹名称 **/
	private String zDirName;

	/** 缩略图 **/
	private String zThumb;

	public DownedEmo(String dir, String name) {
		this.zDir = dir;
		this.zName = name;
		File file = new File(zDir);
		this.zDirName = file.getName();
		this.zThumb = new File(file, EmoFileName.getThumbFileName(file.getName())).getAbsolutePath();
	}

	public DownedEmo(File file, String name) {
		this.zDir = file.getAbsolutePath();
		this.zName = name;
		this.zDirName = file.getName();
		this.zThumb = new File(file, EmoFileName.getThumbFileName(zDirName)).getAbsolutePath();
	}

	public String getDirPath() {
		return zDir;
	}

	public String getName() {
		return zName;
	}

	public String getThumb() {
		return zThumb;
	}
	
	public String getDirName() {
		return zDirName;
	}
}
