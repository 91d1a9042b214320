/*
 * Shared keys and codes for downloaded emoticon packs: string prefixes joined to a folder name or
 * face id to form SharedPreferences keys, plus the download status codes.
 */
package com.dalnobex.bengda.emoji.emo;

/**
 * 用于保存相关常量
 */
public interface Constant {
	
	/** url **/
	String face_dir_url = "url_";

	/** 是否可用 **/
	String face_dir_able = "able_";

	/** 是否为gif **/
	String face_dir_isgif = "isgif_";
	
	/** 文件夹名称 **/
	String face_dir_name = "dir_";

	String face_dir_sort = "sort_";
	
	/**
	 * Full scale for stored progress, so a stored progress value is a percentage.
	 */
	int progress_max = 100;

	String face_sort_seed = "sort_seed";

	String sp_emo_user = "emoticons_";

	String face_id_status = "faceid_";

	/** 等待下载 **/
	int status_downpre = -2;
	/** 完成下载 **/
	int status_downed = -1;
	int status_down = 0;
	/** 正在下载 **/
	int status_downing = 1;
}
