package com.dalnobex.bengda.entity;

/**
 * An emoji pack that can be downloaded: download_url points at its zip.
 */
public class XyFaceInfo {
    int id;
    String download_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    @Override
    public String toString() {
        return "XyFaceInfo{" +
                "id=" + id +
                ", download_url='" + download_url + '\'' +
                '}';
    }
}
