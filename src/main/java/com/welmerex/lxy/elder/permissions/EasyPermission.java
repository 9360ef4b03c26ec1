/*
 * Builds a permission request step by step and routes the system's answer back to the activity.
 * The builder fields hold the rationale, request code and permissions until request() runs. Only
 * an Activity can be the target: getActivity returns null for anything else, and request() then
 * does nothing. The static alertDialogShowing flag is shared by every instance and by
 * checkDeniedPermissionsNeverAskAgain. Either dialog sets it when it opens and clears it from its
 * buttons, and checkDeniedPermissionsNeverAskAgain refuses to open a second dialog while it is
 * set. After a denial, the activity can pass the denied list to
 * checkDeniedPermissionsNeverAskAgain to send the user to the app's settings.
 */
package com.welmerex.lxy.elder.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: with(activity).rationale(..).addRequestCode(..).permissions(..).request().
 * Already granted permissions go straight to onPermissionGranted; otherwise the rationale is shown
 * first when the system asks for one, then the permissions are requested. The answer arrives
 * through onRequestPermissionsResult, which the activity forwards here; the activity implements
 * PermissionCallback.
 */
public class EasyPermission {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }

    /**
     * The flag is static, so it spans all instances. Both dialogs are not cancelable, so only a
     * button press clears it.
     */
    private static boolean alertDialogShowing = false;

    private final Object object;
    private String rationale;
    /**
     * The request code stays 0 when addRequestCode is never called.
     */
    private int requestCode;
    private String[] permissions;

    private EasyPermission(Object object) {
        this.object = object;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public EasyPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** True while one of this class's dialogs is on screen. */
    public static boolean isAlertDialogShowing() {
        return alertDialogShowing;
    }

    public void request() {
        final Activity activity = getActivity(object);
        // When no permissions are set or the target is not an activity, request() returns without
        // any callback.
        if (activity == null || permissions == null) {
            return;
        }
        // Permissions already held are reported at once with the full list. No system dialog
        // appears and no later result arrives.
        if (hasPermissions(activity, permissions)) {
            if (object instanceof PermissionCallback) {
                ((PermissionCallback) object).onPermissionGranted(requestCode, Arrays.asList(permissions));
            }
            return;
        }
        boolean showRationale = false;
        // One permission for which the system wants a rationale is enough to show it. The system
        // answers false on a first request and after "don't ask again".
        for (String perm : permissions) {
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        // Without a rationale text, the request goes straight to the system even when a rationale
        // is wanted.
        if (showRationale && rationale != null) {
            alertDialogShowing = true;
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogShowing = false;
                            executeRequest();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogShowing = false;
                            if (object instanceof PermissionCallback) {
                                ((PermissionCallback) object).onPermissionDenied(requestCode, Arrays.asList(permissions));
                            }
                        }
                    })
                    .show();
        } else {
            executeRequest();
        }
    }

    private void executeRequest() {
        // The cast holds because request() has already checked that object is an Activity. The
        // answer comes to the activity's onRequestPermissionsResult, which has to forward it to
        // the static method below.
        ActivityCompat.requestPermissions((Activity) object, permissions, requestCode);
    }

    private static boolean hasPermissions(Activity activity, String... perms) {
        // Below API 23, permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static Activity getActivity(Object object) {
        return object instanceof Activity ? (Activity) object : null;
    }

    /**
     * Splits the answer into granted and denied permissions and reports each part to the callback.
     * An empty answer (the request was interrupted) reports nothing.
     */
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The loop is bounded by both arrays, so mismatched lengths cannot overrun. For example,
        // [CAMERA, LOCATION] with [GRANTED, DENIED] gives granted [CAMERA] and denied [LOCATION].
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!(object instanceof PermissionCallback)) {
            return;
        }
        PermissionCallback callback = (PermissionCallback) object;
        // The granted part is reported before the denied part. A mixed answer therefore produces
        // two callbacks with the same request code.
        if (!granted.isEmpty()) {
            callback.onPermissionGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * If any denied permission may no longer be asked for ("never ask again"), shows the rationale
     * with a button that opens the app's system settings, and returns true.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(Object object, String rationale,
                                                              int positiveButton, int negativeButton,
                                                              final DialogInterface.OnClickListener negativeListener,
                                                              List<String> deniedPerms) {
        final Activity activity = getActivity(object);
        if (activity == null || deniedPerms == null) {
            return false;
        }
        boolean neverAskAgain = false;
        for (String perm : deniedPerms) {
            // After a denial, a false answer here means the user chose not to be asked again. One
            // such permission is enough to show the settings dialog.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                neverAskAgain = true;
                break;
            }
        }
        // Returns false when nothing is blocked. When a dialog of this class is already showing,
        // it returns true without opening another.
        if (!neverAskAgain || alertDialogShowing) {
            return neverAskAgain;
        }
        alertDialogShowing = true;
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogShowing = false;
                        // Opens this app's details page in the system settings, where permissions
                        // can be switched on. Nothing here learns whether the user changed
                        // anything there.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogShowing = false;
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                })
                .show();
        return true;
    }
}
