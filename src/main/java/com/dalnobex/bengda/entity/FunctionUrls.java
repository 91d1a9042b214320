package com.dalnobex.bengda.entity;

import java.util.List;

/**
 * Host lists of the dynamic config; core holds the API base URLs.
 */
public class FunctionUrls {
    List<String> core;

    public List<String> getCore() {
        return core;
    }

    @Override
    public String toString() {
        return "FunctionUrls{" +
                "core=" + core +
                '}';
    }
}
