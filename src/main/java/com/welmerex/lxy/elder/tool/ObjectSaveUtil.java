package com.welmerex.lxy.elder.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One saved object (the logged-in user), serialized to a file in the app's private files.
 */
public class ObjectSaveUtil {

    private static final String FILE_NAME = "saved_object.ser";

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Returns false when the object could not be written (then nothing is saved).
     */
    public static synchronized boolean saveObject(Context context, Object object) {
        File f = file(context);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(f));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            f.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The saved object, or null when none is saved or it can no longer be read.
     */
    public static synchronized Object readObject(Context context) {
        File f = file(context);
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static synchronized void removeObject(Context context) {
        file(context).delete();
    }
}
