// Stand-in for the media SDK's multipart part upload response (named by its interfaces; no member is used).
package com.alibaba.media.upload;

public class MultipartUploadResponse {
}
