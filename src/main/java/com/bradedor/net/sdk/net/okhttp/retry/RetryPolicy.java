package com.bradedor.net.sdk.net.okhttp.retry;

import java.io.IOException;

public interface RetryPolicy {

    /**
     * Returns the current timeout.
     */
    int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    int getCurrentRetryCount();

    /**
     * 当前超时时间
     * @param currentTimeoutMs
     */
    void setCurrentTimeoutMs(int currentTimeoutMs);

    /**
     * 当前重试的次数
     * @param currentRetryCount
     */
    void setCurrentRetryCount(int currentRetryCount);

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error of the last attempt.
     */
    void retry(IOException error) throws IOException;

}
