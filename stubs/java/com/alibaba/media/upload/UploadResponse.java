// Stand-in for the media SDK's upload response (named by its interfaces; no member is used).
package com.alibaba.media.upload;

public class UploadResponse {
}
