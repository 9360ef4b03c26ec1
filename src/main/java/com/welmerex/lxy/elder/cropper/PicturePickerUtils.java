/*
 * Runs the avatar picture flow over three activity results. showPickerDialog starts either the
 * camera, which writes to a fixed file in the app's pictures folder, or the gallery.
 * processOnActivityResult turns a camera or gallery result into a local file path and starts
 * AvatarCropActivity with it. On the crop result it passes the "cropUrl" path to the listener. The
 * request codes tie each result to its step.
 */
package com.welmerex.lxy.elder.cropper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.ui.user.AvatarCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture with the camera or from the gallery, has it cropped in AvatarCropActivity
 * ("srcUrl" in, "cropUrl" out) and hands the cropped file to the listener. The calling activity
 * passes its onActivityResult through processOnActivityResult.
 */
public class PicturePickerUtils {

    public static final int REQUEST_CAMERA = 0x3101;
    public static final int REQUEST_GALLERY = 0x3102;
    public static final int REQUEST_CROP = 0x3103;

    /**
     * Has to match the authority of the FileProvider declared for the app, or getUriForFile
     * throws.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.welmerex.lxy.elder.fileprovider";

    /**
     * Fixed names, so each new capture or pick replaces the previous one.
     */
    private static final String CAPTURE_FILE = "avatar_capture.jpg";
    private static final String PICKED_FILE = "avatar_picked.jpg";

    public interface OnCropFinishedListener {
        void onCropFinished(String filePath);
    }

    public static void showPickerDialog(final Activity activity) {
        String[] items = {activity.getString(R.string.text_take_photo),
                activity.getString(R.string.text_pick_photo)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, taking a photo.
                        if (which == 0) {
                            takePhoto(activity);
                        } else {
                            pickPhoto(activity);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();
    }

    private static void takePhoto(Activity activity) {
        File file = captureFile(activity);
        // Deleting the old capture first makes the later length check true only when the camera
        // has written a new picture.
        file.delete();
        Uri uri;
        // From Android N a file URI handed to another app throws, so a FileProvider content URI is
        // used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The flags let the camera app write to the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent, REQUEST_CAMERA);
    }

    private static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, REQUEST_GALLERY);
    }

    /**
     * When no app can handle the intent, a toast is shown instead of a crash.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.text_no_picture_app, Toast.LENGTH_SHORT).show();
        }
    }

    private static File captureFile(Activity activity) {
        File dir = new File(activity.getFilesDir(), "pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, CAPTURE_FILE);
    }

    public static void processOnActivityResult(Activity activity, int requestCode, int resultCode,
                                               Intent data, OnCropFinishedListener listener) {
        // A cancelled or failed step ends the flow without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            File file = captureFile(activity);
            if (file.length() > 0) {
                startCrop(activity, file.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (data != null && data.getData() != null) {
                // The gallery result is a content URI, so it is copied into a file that the crop
                // screen can open by path.
                String path = copyToFile(activity, data.getData());
                if (path != null) {
                    startCrop(activity, path);
                } else {
                    Toast.makeText(activity, R.string.text_picture_read_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            // A missing or empty "cropUrl" is ignored, as is a null listener.
            String cropUrl = data == null ? null : data.getStringExtra("cropUrl");
            if (!TextUtils.isEmpty(cropUrl) && listener != null) {
                listener.onCropFinished(cropUrl);
            }
        }
    }

    private static void startCrop(Activity activity, String path) {
        Intent intent = new Intent(activity, AvatarCropActivity.class);
        intent.putExtra("srcUrl", path);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Copies the picked content into the app's files, so it can be read by path. */
    private static String copyToFile(Activity activity, Uri uri) {
        File dir = new File(activity.getFilesDir(), "pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, PICKED_FILE);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // A content resolver can answer null instead of a stream; that is treated as a failed
            // read.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }
}
