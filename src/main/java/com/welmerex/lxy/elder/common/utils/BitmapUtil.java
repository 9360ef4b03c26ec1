/*
 * Decodes image files at a reduced size and writes bitmaps out as JPEG files. bitmapFromFile makes
 * two passes through decode with one shared Options object: the first reads only the bounds,
 * sampleSize turns them into a power-of-two divisor, and the second decodes the pixels at that
 * divisor. saveImage works on its own and writes into the context's cache directory.
 */
package com.welmerex.lxy.elder.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Decodes the file scaled down by a power of two until it fits maxWidth x maxHeight. Null when
     * the file is no image.
     */
    public static Bitmap bitmapFromFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this pass allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        decode(path, options);
        // For example, a 4000 x 3000 file with a 1280 x 1280 limit goes through sample 1, 2 and 4;
        // at 4 it is 1000 x 750 and fits.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // A zero or negative limit means no limit, so the full size is decoded.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / sample > maxWidth || height / sample > maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Saves the bitmap as a JPEG in the app cache and returns the file.
     */
    public static File saveImage(Context context, Bitmap bitmap) {
        // The millisecond time stamp gives each save its own name.
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return file;
    }
}
