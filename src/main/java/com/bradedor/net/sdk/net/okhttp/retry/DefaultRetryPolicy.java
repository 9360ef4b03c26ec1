package com.bradedor.net.sdk.net.okhttp.retry;

import java.io.IOException;

public class DefaultRetryPolicy implements RetryPolicy {
    /** The current timeout in milliseconds. */
    private int currentTimeoutMs;

    /** The current retry count. */
    private int currentRetryCount;

    /** The maximum number of attempts. */
    private final int maxRetryCount;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;


    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public DefaultRetryPolicy() {
        this(60000, 1, 1.0F, 0);
    }

    /**
     * Constructs a new retry policy.
     * @param initialTimeout The initial timeout for the policy.
     * @param maxRetryCount The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     * @param currentRetryCount The retry count to start from.
     */
    public DefaultRetryPolicy(int initialTimeout, int maxRetryCount, float backoffMultiplier, int currentRetryCount) {
        currentTimeoutMs = initialTimeout;
        this.maxRetryCount = maxRetryCount;
        this.backoffMultiplier = backoffMultiplier;
        this.currentRetryCount = currentRetryCount;
    }


    /**
     * 当前超时时间
     * @param currentTimeoutMs
     */
    @Override
    public void setCurrentTimeoutMs(int currentTimeoutMs) {
        this.currentTimeoutMs = currentTimeoutMs;
    }

    /**
     * 当前重试的次数
     * @param currentRetryCount
     */
    @Override
    public void setCurrentRetryCount(int currentRetryCount) {
        this.currentRetryCount = currentRetryCount;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }


    /**
     * 需要重试的方法
     * @param error
     * @throws IOException
     */
    @Override
    public void retry(IOException error) throws IOException {
        currentRetryCount++;
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        if (!hasAttemptsLeft()) {
            throw error;
        }

    }

    /**
     * Returns true if this policy has attempts left.
     */
    protected boolean hasAttemptsLeft() {
        return currentRetryCount <= maxRetryCount;
    }
}
