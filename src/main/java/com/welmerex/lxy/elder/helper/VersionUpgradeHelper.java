/*
 * Checks whether the server offers a newer build than the installed one and, if so, shows an
 * upgrade dialog whose confirm button starts a DownloadHelper download. needUpdate fetches the
 * server record and the installed version, compares their version codes, and stores currVersion,
 * newVersion and forceUpgrade. showUpdateDialog and notNewVersionShow read those fields, so they
 * depend on needUpdate having run. The public entry points check connectivity and run needUpdate
 * on an AsyncTask; a manual check also reports when no update is found, while an automatic one
 * stays silent.
 */
package com.welmerex.lxy.elder.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.view.LoadingDialog;

import com.bradedor.net.pension.net.model.UpgradeRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.CustomDialogUtil;

public class VersionUpgradeHelper {


    private static boolean isCancel = false;
    private static VersionUpgradeHelper instance = null;
    private ProgressDialog progressDialog;
    public Context context = null;
    private AlertDialog alertDialog;
    private AlertDialog alertUpdateDialog;
    protected LoadingDialog loadingDialog;
    private UpgradeRoot currVersion;
    private UpgradeRoot newVersion;
    private MyApplication mApp;
    /**
     * Written by needUpdate and passed both to the upgrade dialog and to DownloadHelper, where it
     * stops back and outside touches from closing the progress dialog.
     */
    private boolean forceUpgrade = false;

    public VersionUpgradeHelper(Context context) {
        this.context = context;
        mApp = (MyApplication) context.getApplicationContext();
    }

    /**
     * Lets a caller react around a manual check: onPreGetVersion runs before the background work
     * starts, and onGotVersion runs on the main thread once the answer is in, before any dialog
     * shows.
     */
    public interface VersionUpgradeListener {
        public void onPreGetVersion();

        public void onGotVersion();
    }

    private void initData() {
        isCancel = false;
    }

    /**
     * 手动检查更新
     */
    public void checkAndUpdateByHand() {
        if (DeviceUtil.isNetConnect(context)) {
            checkInBackground(null, true);
        } else {
            // When offline, a manual check tells the user at once, while the automatic form below
            // just returns.
            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 手动检查更新 (获取版本前后通知监听器)
     *
     */
    public void checkAndUpdateByHand(final VersionUpgradeListener versionUpListener) {
        if (DeviceUtil.isNetConnect(context)) {
            // Runs on the caller's thread before the task starts; the listener is dereferenced
            // here without a null check, unlike in checkInBackground.
            versionUpListener.onPreGetVersion();
            checkInBackground(versionUpListener, true);
        } else {
            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 自动检查更新
     */
    public void checkAndUpdateByAuto() {
        if (DeviceUtil.isNetConnect(context)) {
            checkInBackground(null, false);
        }
    }

    /**
     * needUpdate off the main thread; on it then the listener (if any) hears of the answer, and the
     * update dialog shows, or by hand the current version is shown.
     */
    private void checkInBackground(final VersionUpgradeListener versionUpListener, final boolean byHand) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return needUpdate();
            }

            @Override
            protected void onPostExecute(Boolean needUpdate) {
                if (versionUpListener != null) {
                    versionUpListener.onGotVersion();
                }
                if (needUpdate) {
                    showUpdateDialog();
                } else if (byHand) {
                    notNewVersionShow();
                }
            }
        }.execute();
    }

    /**
     * 查询服务器版本，判断是否需要更新并记录是否强制更新
     * Blocks on the network, so call it off the main thread.
     */
    public boolean needUpdate() {
        boolean result = false;
        currVersion = getCurrentVersion();
        // Any failure of the query, not only an IOException, is logged and treated as no server
        // answer, so the method returns false.
        try {
            newVersion = mApp.getOkHttpApi().queryUpgrade();
        } catch (Exception e) {
            CorePreferences.ERROR(e.getMessage());
            newVersion = null;
        }

        if (newVersion == null || newVersion.getData() == null) {
            return false;
        }

        if (currVersion == null || currVersion.getData() == null) {
            return false;
        }

        // Example: with installed code 5 and server code 6 with the tip on (1), forced 1 sets
        // forceUpgrade true and forced 0 sets it false, and both return true. With the tip off, or
        // code 6 against 6, it returns false and forceUpgrade keeps its previous value.
        if (newVersion.getData().getVersionCode() > currVersion.getData().getVersionCode()) {
            if (newVersion.getData().isTipOn() == 1) {
                if (newVersion.getData().isForced() == 1) {
                    result = true;
                }
                forceUpgrade = result;
                return true;
            }
        }
        return result;
    }

    public UpgradeRoot getNewVersion() {
        return newVersion;
    }

    public void notNewVersionShow() {
        // No answer from the server: say so instead of calling the current version the newest.
        if (newVersion == null) {
            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.version_current));
        sb.append(currVersion.getData().getVersionName());
        sb.append("\n"
                + context.getResources().getString(
                R.string.version_current_is_newset));
        // The non-null check keeps repeated manual checks from stacking dialogs; the OK button
        // clears the field so that a later check can show one again.
        if (alertDialog == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context)
                    .setTitle(R.string.version_update_title)
                    .setMessage(sb.toString())
                    .setPositiveButton(R.string.dialog_button_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                    alertDialog = null;
                                }

                            });
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * 更新提示
     */
    public void showUpdateDialog() {
        // The server's version note is rendered as HTML markup in the dialog.
        Spanned notes = Html.fromHtml(newVersion.getData().getVersionNote());
        CustomDialogUtil.showUpgradeDialog(context, forceUpgrade, R.string.text_upgrade_title,
                notes, R.string.text_upgrade_confirm, R.string.text_upgrade_cancel, new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // DownloadHelper does not read the second argument; the apk url and name
                        // decide where the file is fetched from and saved to.
                        DownloadHelper dm = new DownloadHelper(context, true,
                                newVersion.getData().getApkFileUrl(),
                                newVersion.getData().getApkFileName());
                        // forceUpgrade carries over, so the progress dialog cannot be closed by
                        // back or an outside touch either.
                        dm.downLoadFile(newVersion.getData().getVersionName(), forceUpgrade);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.cancel();
                        alertUpdateDialog = null;
                        if(forceUpgrade) {
                        }
                    }
                });


    }

    // 获取当前版本
    public UpgradeRoot getCurrentVersion() {
        // Wraps the installed package's version code and name in the server's UpgradeRoot shape so
        // that needUpdate can compare the two directly. It returns null when the package lookup
        // fails, which needUpdate treats as no update.
        UpgradeRoot packageRoot = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packageRoot = new UpgradeRoot();
            UpgradeRoot.DataBean packageBean = new UpgradeRoot.DataBean();
            packageBean.setVersionCode(pi.versionCode);
            packageBean.setVersionName(pi.versionName);
            packageRoot.setData(packageBean);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageRoot = null;
        }

        return packageRoot;
    }

}
