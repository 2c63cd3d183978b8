// Stand-in for the com.startobj utility library (not served by any registry): files under the app's external
// files folder, and a reversible text encoding (Base64 of UTF-8; not encryption).
package com.startobj.util.file;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SOFileUtil {

    /** {@code <external files dir, or files dir>/<folder>/<fileName>}; the folder is created. */
    public static String obtainFilePath(Context context, String folder, String fileName) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, folder);
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    /** The shared external storage root when {@code appOwn} is false, else the app's external files folder. */
    public static String getSDPath(Context context, boolean appOwn) {
        File dir = appOwn ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        if (dir == null) dir = context.getFilesDir();
        return dir.getPath();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFolderExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static String readFileSdcardFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static void writeFileSdcardFile(String path, String data, boolean append) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
        OutputStream out = new FileOutputStream(path, append);
        try {
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The inverse of {@link #encrypt}; throws IllegalArgumentException for text that is not Base64. */
    public static String decrypt(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
