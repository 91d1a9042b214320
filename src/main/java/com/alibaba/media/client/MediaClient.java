package com.alibaba.media.client;

import com.alibaba.media.MediaFile;
import com.alibaba.media.Result;
import com.alibaba.media.manage.ManageClient;
import com.alibaba.media.upload.UploadClient;

import java.io.File;
import java.io.InputStream;

/**
 * 提供用户最常用的接口
 *
 */
public interface MediaClient extends ManageClient, UploadClient {

	/**
	 * 上传文件
	 * 
	 * @param dirPath 要存放的上传目录
	 * @param fileName 要存放的文件名称(最后一段名字 不包含路径)
	 * @param file 文件对象
	 * @return
	 */
	Result<MediaFile> upload(String dirPath, String fileName, File file);

	/**
	 * 从输入流中上传到指定目录和文件名
	 * 
	 * @param dirPath 要存放的上传目录
	 * @param fileName 要存放的文件名称(最后一段名字 不包含路径)
	 * @param inputStream 文件流
	 * @param size 文件大小
	 * @return
	 */
	Result<MediaFile> upload(String dirPath, String fileName, InputStream inputStream, long size);
}
