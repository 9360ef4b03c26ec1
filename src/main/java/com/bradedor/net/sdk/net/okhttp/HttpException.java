package com.bradedor.net.sdk.net.okhttp;

import java.io.IOException;

import okhttp3.Response;

/**
 * Http异常
 */
public final class HttpException extends IOException {

    private final int code;
    private final String message;
    /**
     * Transient so serialization skips the OkHttp response; after deserializing, getResponse
     * returns null.
     */
    private final transient Response response;

    /**
     * Status and reason are copied into fields so getCode still works without the response.
     */
    public HttpException(Response response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
        this.message = response.message();
        this.response = response;
    }

    /**
     * HTTP status code.
     */
    public int getCode() {
        return code;
    }

    /**
     * The full HTTP response. This may be null if the exception was serialized.
     */
    public Response getResponse() {
        return response;
    }
}
