// Stand-in for the xUtils HTTP response cache. HttpUtils here only downloads to files and caches
// no responses, so clearing has nothing to drop.
package com.lidroid.xutils.http;

public class HttpCache {

    public void clear() {
    }
}
