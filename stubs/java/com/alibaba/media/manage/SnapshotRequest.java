// Stand-in for the media SDK's snapshot request (named by its interfaces; no member is used).
package com.alibaba.media.manage;

public class SnapshotRequest {
}
