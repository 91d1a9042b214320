/*
 * Serializable base for upload requests that carries an upload policy, a ready-made token, or both
 * through the setters. Each one-argument constructor sets only its own field and leaves the other
 * null, so callers choose between a policy and a token.
 */
package com.alibaba.media.upload;

import java.io.Serializable;

public class BaseUploadRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 上传策略
	 */
	private UploadPolicy uploadPolicy;
	/**
	 * 凭证
	 */
	private String token;

	public BaseUploadRequest() {
		
	}
	
	public BaseUploadRequest(String token) {
		this.token = token;
	}
	
	public BaseUploadRequest(UploadPolicy uploadPolicy) {
		this.uploadPolicy = uploadPolicy;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public UploadPolicy getUploadPolicy() {
		return uploadPolicy;
	}

	public void setUploadPolicy(UploadPolicy uploadPolicy) {
		this.uploadPolicy = uploadPolicy;
	}
}
