/*
 * Adds a network interceptor to a copy of a client; the interceptor swaps each response body for
 * one that counts bytes as they are read. Counts go to the listener on the reading thread, one
 * call per read of the underlying source, with the last call carrying done true.
 */
package com.bradedor.net.pension.net.downloader.helper;

import com.bradedor.net.pension.net.downloader.listener.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 为 OkHttpClient 加上下载进度回调。
 */
public class ProgressHelper {

    /**
     * 返回原 client 的副本，其响应体每读一段就回调 progressListener(已读字节, 总长度, 是否读完)。
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener progressListener) {
        // newBuilder leaves the passed client as it was; only the returned client reports
        // progress.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        }).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapping source is built once, so repeated source() calls share one buffer and
            // one running count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                    long totalBytesRead = 0L;
                    boolean done = false;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        // Reads arrive through Okio's buffer, so each call reports a chunk the
                        // buffer pulled in, not each read by the consumer.
                        long bytesRead = super.read(sink, byteCount);
                        if (!done) {
                            // the end is reported once, however often the exhausted source is read
                            done = bytesRead == -1;
                            totalBytesRead += done ? 0 : bytesRead;
                            // contentLength is -1 when the length is unknown. Example: reads of
                            // 8192, 4000 and then -1 report (8192, n, false), (12192, n, false),
                            // (12192, n, true).
                            progressListener.onProgress(totalBytesRead, responseBody.contentLength(), done);
                        }
                        return bytesRead;
                    }
                });
            }
            return bufferedSource;
        }
    }
}
