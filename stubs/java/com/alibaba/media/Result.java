// Stand-in for the media SDK's call result: success with data, or failure with a message.
package com.alibaba.media;

public class Result<T> {

    private final boolean success;
    private final T data;
    private final String message;

    private Result(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static <T> Result<T> success(T data) {
        return new Result<T>(true, data, null);
    }

    public static <T> Result<T> failure(String message) {
        return new Result<T>(false, null, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
