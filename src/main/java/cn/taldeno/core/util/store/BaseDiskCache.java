/*
 * Stores string values as UTF-8 files, one per key. Put, get and remove all find the file through
 * getFile, so a key maps to the same name every time. Read and write errors are logged and
 * swallowed: put then loses the value, and get returns null.
 */
package cn.taldeno.core.util.store;

import android.os.Environment;

import cn.taldeno.core.constant.CorePreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One file per key in basePath/dirName; a relative basePath (the app tag) is taken on external
 * storage. File names are the MD5 of the key.
 */
public class BaseDiskCache implements DiskCache {

	private File dir;

	public BaseDiskCache(String basePath, String dirName) {
		File base = new File(basePath);
		// A relative base lands under external storage; an absolute one is used as it is.
		if (!base.isAbsolute()) {
			base = new File(Environment.getExternalStorageDirectory(), basePath);
		}
		dir = new File(base, dirName);
		// A failed mkdirs is not reported here; available tells whether the folder can be used.
		dir.mkdirs();
	}

	@Override
	public boolean available() {
		return dir.isDirectory() && dir.canWrite();
	}

	@Override
	public void put(String key, String value) {
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so put replaces the old value.
			out = new FileOutputStream(getFile(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			CorePreferences.ERROR(e);
		} finally {
			close(out);
		}
	}

	@Override
	public String get(String key) {
		File file = getFile(key);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			CorePreferences.ERROR(e);
			return null;
		} finally {
			close(in);
		}
	}

	@Override
	public void remove(String key) {
		getFile(key).delete();
	}

	private File getFile(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x pads with leading zeros, so every name has 32 hex digits even when the digest
			// starts with zero bytes.
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
