// Stand-in for the media SDK's paged list (named by its interfaces; no member is used).
package com.alibaba.media.common;

public class PagedList<T> {
}
