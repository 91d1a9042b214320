/*
 * Downloads emoticon pack zips over HTTP, reports progress to registered progress bars and
 * listeners, and records progress and completion in SharedPreferences. One instance is kept per
 * SharedPreferences object. addDownload starts a transfer only while the in-memory status for that
 * face id is still prepare, and DownloadCallBack moves it to finished or back to prepare. Progress
 * bars and listeners are keyed by face id and removeKeepWatch drops both. On success the zip is
 * unpacked, the folder size and finished status are saved, the zip is deleted and the listener is
 * told.
 */
package com.dalnobex.bengda.emoji.emo;

import android.content.SharedPreferences;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ProgressBar;

import com.dalnobex.bengda.entity.XyFaceInfo;
import com.dalnobex.bengda.file.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载管理类
 * 
 */
public class DownloadManage implements Constant {

	private static final String tag = "DownloadManage";

	/** 下载实例 **/
	private static DownloadManage zDownloadManage;

	/**
	 * In-memory states kept in zDownStatus; an id with no entry reads as down_prepare, so it may
	 * be downloaded.
	 */
	private final int down_prepare = -1;
	private final int down_loading = 0;
	private final int down_finishd = 1;

	private HttpUtils zHttpUtils;
	/** 进度条数组集合 **/
	private SparseArray<ProgressBar> zProgressBases;
	/** 下载监听集合 **/
	private SparseArray<DownloadListener> zDownlisteners;
	private SharedPreferences zSharedPref;
	
	private SparseIntArray zDownStatus;

	private DownloadManage(SharedPreferences sharedPref) {
		// HttpUtils with a 7000 ms timeout.
		this.zHttpUtils = new HttpUtils(7* 1000);
		this.zProgressBases = new SparseArray<ProgressBar>();
		this.zDownlisteners = new SparseArray<DownloadListener>();
		this.zDownStatus = new SparseIntArray();
		this.zSharedPref = sharedPref;
	}

	public static DownloadManage getInstance(SharedPreferences sharedPref) {
		if (zDownloadManage == null)
			zDownloadManage = new DownloadManage(sharedPref);
		else {
			// A different SharedPreferences object replaces the instance, dropping the old one's
			// in-memory status, progress bars and listeners.
			if (zDownloadManage.getSharedPref() != sharedPref) {
				zDownloadManage = new DownloadManage(sharedPref);
			}
		}
		return zDownloadManage;
	}

	private SharedPreferences getSharedPref() {
		return zSharedPref;
	}

	public void addDownload(XyFaceInfo faceInfo, String filePath, String dirName) {
		// Ids that are loading or finished are skipped, so repeated calls do not start a second
		// transfer; a failed download returns to prepare and can be retried.
		if (zDownStatus.get(faceInfo.getId(), down_prepare) == down_prepare) {
			HttpUtils.sHttpCache.clear();
			DownloadCallBack callBack = new DownloadCallBack(faceInfo, dirName);
			// The target path travels as the user tag so onFailure can delete the partial file.
			callBack.setUserTag(filePath);
			zHttpUtils.download(faceInfo.getDownload_url(), filePath, true,false, callBack);
			zDownStatus.append(faceInfo.getId(), down_loading);
		}
	}

	/**
	 * 添加下载监听
	 * 
	 * @param faceInfo
	 * @param downloadListener
	 */
	public void addDownloadListener(XyFaceInfo faceInfo, DownloadListener downloadListener) {
		zDownlisteners.append(faceInfo.getId(), downloadListener);
	}

	/**
	 * 添加进度条
	 * 
	 * @param faceInfo
	 * @param progressBar
	 */
	public void addProgressBar(XyFaceInfo faceInfo, ProgressBar progressBar) {
		if (progressBar != null) {
			int status = getStatus(faceInfo.getId());
			
			if (status < 0) {
				status = 0;
			}
			
			// The stored percentage is scaled to the bar: 40 stored with a bar max of 200 gives
			// 80. Negative status codes, including status_downed, clamp to 0.
			progressBar.setProgress((int) (status * 1.0 / progress_max * progressBar.getMax()));
		}
		
		// A null bar is stored too, replacing any bar registered for this id.
		zProgressBases.append(faceInfo.getId(), progressBar);

	}

	/**
	 * 获取进度
	 * 
	 * @param faceinfoId
	 * @return
	 */
	private int getStatus(int faceinfoId) {
		return StatusSpec.getStatus(zSharedPref, faceinfoId);
	}
	
	private void setStatus(int faceinfoId, int status) {
		SharedPreferences.Editor edit = zSharedPref.edit();
		StatusSpec.putStaValue(edit, faceinfoId, status);
		edit.commit();
	}
	
	public void removeKeepWatch(int faceId) {
		zDownlisteners.remove(faceId);
		zProgressBases.remove(faceId);
	}

	private class DownloadCallBack extends RequestCallBack<File> {

		private XyFaceInfo zFaceInfo;
		private String zDirName;

		private DownloadCallBack(XyFaceInfo faceInfo, String dirName) {
			this.zFaceInfo = faceInfo;
			this.zDirName = dirName;
		}

		/** 下载监听 **/
		private void notifyComplete() {
			DownloadListener listener = zDownlisteners.get(zFaceInfo.getId());
			if (listener != null)
				listener.onComplete();
		}

		/** 下载监听 **/
		private void notifyFail() {
			DownloadListener listener = zDownlisteners.get(zFaceInfo.getId());
			if (listener != null)
				listener.onFail();
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			// Saves status_down and puts the in-memory state back to prepare, which lets
			// addDownload start the same id again.
			setStatus(zFaceInfo.getId(), status_down);
			zDownStatus.put(zFaceInfo.getId(), down_prepare);
			String filePath = (String) getUserTag();
			if (filePath != null) {
				new File(filePath).delete();
			}
			notifyFail();
		}

		@Override
		public void onSuccess(ResponseInfo<File> msg) {

			/** 失败 **/
			if (msg.result == null) {
				onFailure(null, null);
			} else {
				String name = msg.result.getName();
				// Only a non-empty .zip result is unpacked. Anything else is handled as a failed
				// download.
				if (!name.endsWith(".zip")) {
					onFailure(null, null);
				} else {
					long size = msg.result.length();
					if (size == 0) {
						onFailure(null, null);
					} else {
						/** 成功 保存配置文件 **/
						Util.unZip(msg.result);
						/** 读取文件大小 **/
						File dir = new File(msg.result.getParentFile(), zDirName);
						// Unzipping comes first because the size is read from a folder named
						// zDirName beside the zip, where the archive is expected to unpack.
						long readFolderSize = Util.readFolderSize(dir);

						SharedPreferences.Editor edit = zSharedPref.edit();
						StatusSpec.putStaValue(edit, zFaceInfo.getId(),zDirName, readFolderSize, status_downed);
						edit.putBoolean(face_dir_able + zDirName, true);
						edit.commit();
						
						// The zip is deleted only after the preferences are committed, and the
						// finished state is set before the listener is called.
						msg.result.delete();
						
						zDownStatus.append(zFaceInfo.getId(), down_finishd);
						
						notifyComplete();
					}
				}
			}

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Example: 300 of 1000 bytes gives p 0.3, a stored status of 30, and 30 on a bar whose
			// max is 100.
			float p = current * 1f / total;
			int sv = (int) (progress_max * p);
			ProgressBar progressBar = zProgressBases.get(zFaceInfo.getId());
			if (progressBar != null) {
				int progress = (int) (progressBar.getMax() * p);
				progressBar.setProgress(progress);
			}
			// Only values above 1 are saved, so progress never writes 0 or 1, which equal
			// status_down and status_downing.
			if (sv > 1) {
				setStatus(zFaceInfo.getId(), sv);
			}
		}
	}

	/** 下载监听 **/
	public interface DownloadListener {
		public void onComplete();

		public void onFail();
	}
}
