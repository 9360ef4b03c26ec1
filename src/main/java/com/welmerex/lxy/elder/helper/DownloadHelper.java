/*
 * Downloads a file over HTTP into the app's download directory while a dialog shows percentage
 * progress, then opens the saved file by its type. downLoadFile first builds the dialog through
 * showLoadingDialog, then enqueues an OkHttp call on a client wrapped by ProgressHelper, so read
 * progress reaches a UIProgressListener. The response callback streams the body to disk in 2 KB
 * chunks, and the listener's finish callback dismisses the dialog and opens the file. The dialog's
 * cancel button and the failure callback share downloadCall and hDialogBuilder, so the dialog must
 * exist before the call is enqueued.
 */
package com.welmerex.lxy.elder.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.intent.IntentHelper;

import com.bradedor.net.pension.net.downloader.helper.ProgressHelper;
import com.bradedor.net.pension.net.downloader.listener.impl.UIProgressListener;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.widget.HDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {

    /**
     * Shared by every instance; the connect, read and write timeouts are each 1000 minutes, so a
     * slow, large download is not cut off by a timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(1000, TimeUnit.MINUTES)
            .readTimeout(1000, TimeUnit.MINUTES)
            .writeTimeout(1000, TimeUnit.MINUTES)
            .build();

    private ProgressBar progressBar;
    private TextView txtNotice;
    private HDialogBuilder hDialogBuilder;
    /**
     * Kept so the dialog's cancel button can cancel the running request.
     */
    private Call downloadCall;
    public Context mContext = null;
    private int prev = 0;
    private MyApplication mApp;
    private String fileUrl;
    private String fileStoreDir;
    private String fileStoreName;

    public DownloadHelper(Context context) {
        mContext = context;
        mApp = (MyApplication) context.getApplicationContext();
    }

    /**
     * Only this constructor sets the url, directory and file name that downLoadFile reads; the
     * directory comes from the app's download path, and the boolean is not read.
     */
    public DownloadHelper(Context context , boolean ishorizontal , String fileUrl , String fileName) {
        mContext = context;
        mApp = (MyApplication) context.getApplicationContext();
        this.fileUrl = fileUrl;
        this.fileStoreDir = CorePreferences.getAppDownloadSDPath();
        this.fileStoreName = fileName;
    }


    public void downLoadFile(String versionName, final boolean forceUpgrade) {
        // Must run first, because the listener and callbacks below use progressBar and
        // hDialogBuilder, which showLoadingDialog creates.
        showLoadingDialog(versionName , forceUpgrade);
        UIProgressListener uiProgressResponseListener;
        uiProgressResponseListener = new UIProgressListener() {
            @Override
            public void onUIProgress(long bytesRead, long contentLength, boolean done) {
                // The percentage is computed in long arithmetic before the cast: for example, 512
                // of 2048 bytes gives 100*512/2048 = 25 on the 0–100 bar.
                progressBar.setProgress((int) (100 * bytesRead / contentLength));
            }

            @Override
            public void onUIStart(long bytesRead, long contentLength, boolean done) {
                super.onUIStart(bytesRead, contentLength, done);
            }

            @Override
            public void onUIFinish(long bytesRead, long contentLength, boolean done) {
                super.onUIFinish(bytesRead, contentLength, done);
                hDialogBuilder.dismiss();
                // Opens the same path the response handler writes to: fileStoreDir, then the
                // separator, then fileStoreName.
                IntentHelper.openFileByType(mContext , new File(fileStoreDir + File.separator + fileStoreName));
            }
        };
        final Request request = new Request.Builder()
                .url(fileUrl)
                .build();

        downloadCall = ProgressHelper.addProgressResponseListener(client, uiProgressResponseListener).newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", "error ", e);
                // A call cancelled from the dialog's button also lands here; returning skips the
                // error toast, since that button already dismissed the dialog.
                if (call.isCanceled()) {
                    return;
                }
                // OkHttp runs this callback off the main thread, so the dialog and toast work is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hDialogBuilder.dismiss();
                        Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = fileStoreDir;
                try {
                    is = response.body().byteStream();
                    File dir = new File(savePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Rejects a file name that resolves outside the directory; the IOException
                    // leaves onResponse after the finally block has closed the streams.
                    File file = resolveStoreFile(dir, fileStoreName);
                    fos = new FileOutputStream(file);
                    // read returns -1 at the end of the stream, and only the len bytes actually
                    // read are written from the reused buffer.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve "..": for dir /sd/dl and name "../x.apk", the file
     * resolves to /sd/x.apk, which does not start with "/sd/dl/", so this throws. The added
     * trailing separator keeps a sibling such as /sd/dl2 from passing the prefix test.
     */
    private static File resolveStoreFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String basePath = dir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private void showLoadingDialog(String versionName , final boolean forceUpgrade) {
        final View v = View.inflate(mContext, R.layout.layout_hd_dialog_custom_tv, null);
        txtNotice = v.findViewById(R.id.notice);
        progressBar = v.findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        hDialogBuilder = new HDialogBuilder(mContext);
        // With a forced upgrade, neither back nor an outside touch can close the dialog, which
        // leaves only the negative button.
        hDialogBuilder.setCanceledOnTouchOutside(!forceUpgrade);
        hDialogBuilder.setCancelable(!forceUpgrade);
        hDialogBuilder.setCustomView(v)
                .title(versionName + "版本正在下载...")
                .nBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hDialogBuilder.dismiss();
                        // Cancelling makes onFailure return early, so no network error toast
                        // follows.
                        downloadCall.cancel();
                    }
                })
                .show();
    }
}
