package com.alibaba.media.manage;

import com.alibaba.media.MediaDir;
import com.alibaba.media.MediaFile;
import com.alibaba.media.MultiScanResult;
import com.alibaba.media.Result;
import com.alibaba.media.common.PagedList;

/**
 * 提供管理相关的API
 *
 */
public interface ManageClient {
	/**
	 * 判断目录是否存在
	 * 
	 * @param dirPath :上传目标的完整路径
	 */
	Result<Boolean> existsDir(String dirPath);

	/**
	 * 判断单个文件是否存在
	 * @param dirPath :上传目标的完整路径
	 * @param fileName
	 * @return
	 */
	Result<Boolean> existsFile(String dirPath, String fileName);

	/**
	 * 删除某个文件夹下 的某个文件
	 * 
	 * @param dirPath :上传目标的完整路径
	 * @param fileName
	 * @return
	 */
	Result<Void> deleteFile(String dirPath, String fileName);

	/**
	 * 删除文件夹
	 * 
	 * @param dirPath
	 * @return
	 */
	Result<Void> deleteDir(String dirPath);

	/**
	 * 创建文件夹
	 * 
	 * @param dirPath
	 * @return
	 */
	Result<Void> createDir(String dirPath);

	/**
	 * 获取文件夹的列表(不包括子目录)
	 * 
	 * @param dirPath
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	Result<PagedList<MediaDir>> listDirs(String dirPath, int pageNo, int pageSize);

	/**
	 * 获取文件列表(不包括子目录)
	 * 
	 * @param dirPath
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	Result<PagedList<MediaFile>> listFiles(String dirPath, int pageNo, int pageSize);

	/**
	 * 反馈色情检测
	 * 
	 * @param feedbacks
	 * @return
	 */
	Result<Void> feedBack(PornFeedback... feedbacks);

	/**
	 * 拉取网络上的文件到云存储, 阻塞的调用
	 * 
	 * @param dirPath 目录路径
	 * @param file 要拉取的文件地址描述
	 * @return
	 */
	Result<Void> fetch(String dirPath, GlobalFileResource file);

	/**
	 * 拉取网络上的文件到云存储, 非阻塞，调用后立刻返回，文件拉取会在后台进行
	 * 
	 * @param dirPath 目录路径
	 * @param file 要拉取的文件地址描述
	 * @return
	 */
	Result<Void> asyncFetch(String dirPath, GlobalFileResource file);

	/**
	 * 针对于非全局的文件 检测文件内容是否包含广告
	 * 
	 * @param files
	 * @return
	 */
	Result<MultiScanResult> scanAdvertising(FileResource... files);

	/**
	 * 针对于全局的文件 检测文件内容是否包含广告
	 * 
	 * @param files
	 * @return 返回审核结果
	 */
	Result<MultiScanResult> scanAdvertising(GlobalFileResource... files);

	/**
	 * 针对于非全局的文件 检测文件内容是否包含色情
	 * 
	 * @param files
	 * @return
	 */
	Result<MultiScanResult> scanPorn(FileResource... files);

	/**
	 * 针对于全局的文件 检测文件内容是否包含色情
	 * 
	 * @param files
	 * @return
	 */
	Result<MultiScanResult> scanPorn(GlobalFileResource... files);

	/**
	 * 异步截图功能
	 * 
	 * @param snapshotRequest
	 * @return 返回截图任务的id
	 */
	Result<String> snapshot(SnapshotRequest snapshotRequest);

	/**
	 * 获取截图任务的结果
	 * 
	 * @param taskId
	 * @return
	 */
	Result<Void> getSnapshotResult(String taskId);

	/**
	 * 获取文件信息
	 * 
	 * @param dirPath
	 * @param fileName
	 * @return
	 */
	Result<MediaFile> getFile(String dirPath, String fileName);

	/**
	 * 生成私有的加密的URL
	 * 
	 * 通过设置expires 控制加密视频链接的有效时间
	 * 
	 * @param dirPath
	 * @param fileName
	 * @param format
	 * @param expires
	 *            有效时间(秒)
	 * @return
	 */
	public Result<String> generateSignedUrl(String dirPath, String fileName, String format, Long expires);

	/**
	 * @param mediaEncodeRequest
	 * @return
	 */
	Result<String> mediaEncode(MediaEncodeRequest mediaEncodeRequest);

	/**
	 * @param taskId
	 * @return
	 */
	Result<MediaEncodeTask> getMediaEncodeResult(String taskId);
}
