package com.alibaba.media.upload;

import com.alibaba.media.Result;

/**
 * 提供上传相关的接口
 *
 */
public interface UploadClient {

	/**
	 * 设置trace属性
	 * 
	 * @param on
	 */
	void setTraceOn(boolean on);

	/**
	 * 上传
	 * 
	 * @param request
	 * @return
	 */
	Result<UploadResponse> upload(UploadRequest request);

	/**
	 * 分片上传初始化
	 * 
	 * @param request
	 * @return
	 */
	Result<MultipartInitResponse> multipartInit(MultipartInitRequest request);

	/**
	 * 分片上传
	 * 
	 * @param request
	 * @return
	 */
	Result<MultipartUploadResponse> multipartUpload(MultipartUploadRequest request);

	/**
	 * 完成分片上传
	 * 
	 * @param request
	 * @return
	 */
	Result<MultipartCompleteResponse> multipartComplete(MultipartCompleteRequest request);

	/**
	 * 终止分片上传
	 * 
	 * @param request
	 */
	Result<Void> multipartCancel(MultipartCancelRequest request);
}
