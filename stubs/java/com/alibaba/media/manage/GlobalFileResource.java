// Stand-in for the media SDK's global file reference (named by its interfaces; no member is used).
package com.alibaba.media.manage;

public class GlobalFileResource {
}
