// Stand-in for the media SDK's directory description (named by its interfaces; no member is used).
package com.alibaba.media;

public class MediaDir {
}
