package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.evrotia.darlingclock.DarlingAlarmApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's storage folders and small file helpers. BASE_PATH (ending in a separator) is the
 * app's folder on external storage; the wallpapers, sleep music and ringtone folders live in it.
 * themeDir holds the installed shop ringtones (one folder per version code), cacheDir the
 * previewed ones ("cache_" + version code), downloadDir the downloaded zips.
 */
public class FileUtils {

	/**
	 * Static fields initialise in order, so BASE_PATH must stay above the folders built from it.
	 */
	public static final String BASE_PATH = getBasePath();
	public static final String themeDir = BASE_PATH + "theme";
	public static final String cacheDir = BASE_PATH + "cache";
	public static final String downloadDir = BASE_PATH + "download";

	private static String getBasePath() {
		File dir = null;
		// The app instance may not exist yet when this class loads; then the fixed path below is
		// used.
		Context context = DarlingAlarmApp.getInstance();
		if (context != null) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir returns null when external storage is unavailable.
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data"
					+ File.separator + "com.evrotia.goclockex" + File.separator + "files");
		}
		// The trailing separator lets the folder names be appended directly.
		return dir.getAbsolutePath() + File.separator;
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Creates an empty file and its missing parent folders. An existing file is emptied when
	 * replace is true and kept otherwise. False when the file cannot be created.
	 */
	public static boolean createFile(String path, boolean replace) {
		File file = new File(path);
		if (file.exists()) {
			if (!replace) {
				return true;
			}
			// If the delete fails, createNewFile finds the file still there and returns false.
			file.delete();
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// Also false when the file appeared since the exists check.
			return file.createNewFile();
		} catch (IOException e) {
			LogUtils2.logError("FileUtils", "createFile " + path, e);
			return false;
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			return deleteDirectory(path);
		}
		return file.delete();
	}

	/** Deletes a folder with everything in it. */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			return false;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Results inside the tree are ignored; dir.delete below fails if anything was
					// left in it.
					deleteDirectory(child.getPath());
				} else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}

	/** Copies the folder src with everything in it to dst; false when anything fails. */
	public static boolean copyDirectory(String src, String dst) {
		File from = new File(src);
		File to = new File(dst);
		if (!from.isDirectory()) {
			return false;
		}
		// An existing dst is merged into, and files with the same names are overwritten.
		if (!to.exists() && !to.mkdirs()) {
			return false;
		}
		File[] children = from.listFiles();
		if (children == null) {
			return false;
		}
		boolean ok = true;
		for (File child : children) {
			File target = new File(to, child.getName());
			if (child.isDirectory()) {
				// Copying goes on after a failure, so a false result can leave a partial copy.
				ok &= copyDirectory(child.getPath(), target.getPath());
			} else {
				try {
					copy(new FileInputStream(child), new FileOutputStream(target));
				} catch (IOException e) {
					LogUtils2.logError("FileUtils", "copy " + child, e);
					ok = false;
				}
			}
		}
		return ok;
	}

	/** Unpacks the zip file at zipPath into the folder destDir. */
	public static void unzip(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		if (!dest.exists() && !dest.mkdirs()) {
			throw new IOException("cannot create " + destDir);
		}
		// Canonical with a trailing separator, so a sibling such as "dest2" does not pass as
		// inside "dest".
		String destRoot = dest.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				// entries may not leave the destination folder ("../")
				if (!out.getCanonicalPath().startsWith(destRoot)) {
					// Stops the whole unzip; entries already written stay on disk.
					throw new IOException("bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					File parent = out.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = zip.read(buffer)) > 0) {
							os.write(buffer, 0, n);
						}
					} finally {
						os.close();
					}
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}

	/** Writes bitmap to path in format (creating the folders); false when it fails. */
	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100; PNG ignores it.
			return bitmap.compress(format, 100, os);
		} catch (IOException e) {
			LogUtils2.logError("FileUtils", "saveBitmap " + path, e);
			return false;
		} finally {
			closeQuietly(os);
		}
	}

	/** Writes data to path, replacing the file; false when it fails. */
	public static boolean saveBytes(byte[] data, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			// FileOutputStream truncates an existing file.
			os = new FileOutputStream(file);
			os.write(data);
			return true;
		} catch (IOException e) {
			LogUtils2.logError("FileUtils", "saveBytes " + path, e);
			return false;
		} finally {
			closeQuietly(os);
		}
	}

	/** The file's text (UTF-8), or null when it is missing or cannot be read. */
	public static String readString(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(new FileInputStream(file), out);
			// The whole file is held in memory.
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtils2.logError("FileUtils", "readString " + path, e);
			return null;
		}
	}

	/** Copies in to out and closes both. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
