package com.welmerex.lxy.elder.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture before it is shown or sent: decoded to fit maxWidth x maxHeight and written
 * again as a JPEG in the temp (cache) folder. Built through getBuild().build().
 */
public class ImageZip {

    private final int maxWidth;
    private final int maxHeight;
    private final int quality;

    private ImageZip(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.quality = builder.quality;
    }

    public static Builder getBuild() {
        return new Builder();
    }

    /**
     * Returns the path of the shrunk copy. Throws when the file cannot be read as an image.
     */
    public String zipImage(String path) throws IOException {
        Bitmap bitmap = BitmapUtil.bitmapFromFile(path, maxWidth, maxHeight);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        File out = File.createTempFile("zip_", ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    public static class Builder {
        private int maxWidth = 1280;
        private int maxHeight = 1280;
        private int quality = 85;

        public ImageZip build() {
            return new ImageZip(this);
        }
    }
}
