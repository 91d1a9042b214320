// Stand-in for the media SDK's content scan result (named by its interfaces; no member is used).
package com.alibaba.media;

public class MultiScanResult {
}
