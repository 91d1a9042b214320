// Stand-in for the media SDK's media encoding task (named by its interfaces; no member is used).
package com.alibaba.media.manage;

public class MediaEncodeTask {
}
