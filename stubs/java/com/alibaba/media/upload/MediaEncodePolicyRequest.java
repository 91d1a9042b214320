// Stand-in for the media SDK's encoding task of an upload policy (named by its interfaces; no member is used).
package com.alibaba.media.upload;

public class MediaEncodePolicyRequest {
}
