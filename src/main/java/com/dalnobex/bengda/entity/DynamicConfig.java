/*
 * Configuration holder that wraps a FunctionUrls object. getFunction_urls returns null until it is
 * set.
 */
package com.dalnobex.bengda.entity;

public class DynamicConfig {
    FunctionUrls function_urls;

    public FunctionUrls getFunction_urls() {
        return function_urls;
    }

    public void setFunction_urls(FunctionUrls function_urls) {
        this.function_urls = function_urls;
    }
}
