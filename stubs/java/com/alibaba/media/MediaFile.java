// Stand-in for the media SDK's stored-file description: the file's public URL.
package com.alibaba.media;

public class MediaFile {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
