/*
 * Opens a downloaded file for an installed app, or offers to download it when the file is missing.
 * openFile checks the package, then the file at getFilePath. A missing file goes through
 * downloadFileConfirm, which asks first only when not on Wi-Fi, before calling downloadFile.
 */
package com.welmerex.lxy.elder.helper;

import android.content.Context;
import android.content.DialogInterface;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.helper.PackageHelper;
import cn.taldeno.core.helper.ViewHelper;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.intent.IntentHelper;

import com.welmerex.lxy.elder.R;

import java.io.File;

public class InstallAppHelper {

    private static InstallAppHelper instance = null;
    private Context mContext;
    private String packageName;
    private String apkUrl;
    private String appName;
    private boolean isconfirm;

    public InstallAppHelper(Context context) {
        mContext = context;
    }

    public InstallAppHelper(Context context, String packagename, String appname, String apkurl) {
        mContext = context;
        packageName = packagename;
        apkUrl = apkurl;
        appName = appname;
    }

    /**
     * 获取实例
     */
    public static InstallAppHelper getInstance(Context context) {
        // Returns the static instance when it is set; otherwise each call builds a new helper from
        // the context.
        return instance==null ? new InstallAppHelper(context) : instance;
    }

    /**
     * 获取实例
     */
    public static InstallAppHelper getInstance(Context context, String packagename, String appname, String apkurl) {
        // Same rule as the one-argument form; when instance is set, the given package, name and
        // url are not applied.
        return instance==null ? new InstallAppHelper(context, packagename, appname, apkurl) : instance;
    }

    /**
     *  APP已安装时打开已下载的文件，文件不存在则确认后下载
     * @param fileurl
     *            文件地址
     */
    public void openFile(String fileurl) {
        // Nothing happens when the package given to the constructor is not installed.
        if(PackageHelper.isInstalledApp(mContext, packageName)) {
            if(!FileUtil.isExistFile(getFilePath(fileurl))) {
                downloadFileConfirm(fileurl);
            } else {
                IntentHelper.openFileByType(mContext, new File(getFilePath(fileurl)));
            }
        }
    }

    /**
     * 获取下载文件保存路径名称
     */
    public String getFilePath(String fileurl) {
        // Joined with a literal slash; openFile uses this path both to test for the file and to
        // open it.
        return CorePreferences.getAppDownloadSDPath() + "/"
                + FileUtil.getFileNameFromUrl(fileurl);
    }

    /**
     * 下载文件 (非WiFi网络时先确认)
     */
    private void downloadFileConfirm(String fileurl) {
        // On Wi-Fi the download starts at once; otherwise downloadFile runs only from the dialog's
        // positive button.
        if (!DeviceUtil.isWifiConnect(mContext)) {
            String downloadtitle = mContext.getResources().getString(R.string.confirm_wifinet_title);
            String downloadmessage = mContext.getResources().getString(R.string.confirm_wifinet_msg);
            ViewHelper.showConfirmDialog(
                    mContext,
                    downloadtitle,
                    downloadmessage,
                    R.string.confirm_download_button_ok,
                    R.string.confirm_download_button_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            // fileurl is effectively final, so the anonymous listener can capture
                            // it.
                            downloadFile(fileurl);
                        }

                    });
        } else {
            downloadFile(fileurl);
        }
    }

    private void downloadFile(String fileurl) {

    }


}
