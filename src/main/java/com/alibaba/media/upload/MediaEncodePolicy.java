/*
 * Pairs a notification URL with a list of encode task requests; a plain holder with no checks, so
 * either field may be null.
 */
package com.alibaba.media.upload;

import java.util.List;

public class MediaEncodePolicy {
    private String notifyUrl;
    private List<MediaEncodePolicyRequest> tasks;

    public List<MediaEncodePolicyRequest> getTasks() {
        return tasks;
    }

    public void setTasks(List<MediaEncodePolicyRequest> tasks) {
        this.tasks = tasks;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
