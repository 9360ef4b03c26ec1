package com.welmerex.lxy.elder.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.taldeno.core.util.DeviceUtil;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.helper.VersionUpgradeHelper;

/**
 * Version check off the main thread. The server is asked in the background
 * (VersionUpgradeHelper.needUpdate); a newer version offers the download on the main thread. An
 * automatic check (auto = true, at start) stays silent otherwise; a check by hand also says when
 * there is no network or no newer version.
 */
public class UpgradeTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private final boolean auto;
    private final VersionUpgradeHelper helper;
    private boolean netConnected;

    public UpgradeTask(Context context, boolean auto) {
        this.context = context;
        this.auto = auto;
        this.helper = new VersionUpgradeHelper(context);
    }

    @Override
    protected void onPreExecute() {
        netConnected = DeviceUtil.isNetConnect(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return netConnected && helper.needUpdate();
    }

    @Override
    protected void onPostExecute(Boolean needUpdate) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!netConnected) {
            if (!auto) {
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        } else if (needUpdate) {
            helper.showUpdateDialog();
        } else if (!auto) {
            helper.notNewVersionShow();
        }
    }
}
