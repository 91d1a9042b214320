// Stand-in for the media SDK's multipart upload completion response (named by its interfaces; no member is used).
package com.alibaba.media.upload;

public class MultipartCompleteResponse {
}
