package com.netease.mail.dealer.fundamental.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.netease.mail.dealer.fundamental.R;
import com.netease.mail.dealer.fundamental.log.LogManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static String logTag = "FileUtils";

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the external files dir plus "/Netease/Dealer/" when external storage is mounted and
     * that dir is available. Otherwise it returns the internal files dir, which has no trailing
     * separator.
     */
    public static String getStorageDir() {
        String dir;
        if (isExternalStorageMounted()) {  // 外置存储可用时返回外置存储路径
            File file = AppUtils.getContext().getFilesDir();
            dir = file.getAbsolutePath() + "/";  // 获得内置存储路径
            // getExternalFilesDir can return null even while media is mounted; the internal path
            // set above is kept as the fallback.
            file = AppUtils.getContext().getExternalFilesDir(null);  // 获取外置存储路径
            if (file != null) {
                dir = file.getAbsolutePath() + "/Netease/Dealer/";  // 指定外置存储路径
                ensureDirectory(dir);
            }
        } else {  // 外置存储不可用时返回内置存储
            dir = AppUtils.getContext().getFilesDir().getAbsolutePath() + "/";  // 获得内置存储路径
        }
        return dir;
    }

    public static String getCacheDir() {
        return getStorageDir() + ".cache/";
    }

    /**
     * Copies until end of stream. Neither stream is closed here, so the caller still owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[16384];
        int c;

        // read returns -1 only at end of stream; a read of 0 bytes just loops again.
        while ((-1) != (c = input.read(buffer))) {
            output.write(buffer, 0, c);
            output.flush();
        }
    }

    public static void writeString(String path, String text) throws IOException {
        // getBytes uses the platform default charset.
        writeStream(path, new ByteArrayInputStream(text.getBytes()));
    }

    /**
     * Replaces any existing content of the file. Closes the output file but not the input stream.
     */
    public static File writeStream(String path, InputStream is) throws IOException {
        File file = new File(path);

        if (!file.exists()) {
            LogManager.error("TAG", file.getAbsolutePath());
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(file);
        try {
            copyStream(is, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * A plain file at the path is deleted so the directory can be created there. A mkdirs failure
     * is only logged, and the path is returned either way.
     */
    public static synchronized String ensureDirectory(String dir) {
        File d = new File(dir);
        if (d.exists()) {
            if (d.isFile()) {
                d.delete();
            }
        }
        if (!d.exists()) {
            if (!d.mkdirs()) {
                LogManager.warn(logTag, "create directory " + dir + "failed");
            }
        }
        return dir;
    }

    /**
     * Returns null when context or file is null, when the file does not exist, or when
     * FileProvider rejects the file.
     */
    public static Uri getShareUri(Context context, File file, IWXAPI wxapi) {
        if (context == null || file == null) {
            return null;
        }

        if (!file.exists()) {
            return null;
        }

        Uri ret = null;
        //兼容微信特殊处理
        if (supportsFileProvider(wxapi) && isNougatOrLater()) {
            String auth = context.getResources().getString(R.string.file_provider_auth);
            try {
                ret = FileProvider.getUriForFile(context, auth, file);
            } catch (IllegalArgumentException e) {
                LogManager.warn("FileUtils", "getFileUri err: " + e.getMessage());
                return null;
            }
        } else {
            ret = Uri.fromFile(file);
        }
        return ret;
    }

    public static String getShareFilePath(Context context, File file, IWXAPI wxapi) {
        if (file == null || !file.exists()) {
            return null;
        }

        String ret = null;
        //兼容微信特殊处理
        if (supportsFileProvider(wxapi) && isNougatOrLater()) {
            String auth = context.getResources().getString(R.string.file_provider_auth);
            Uri fileUri = FileProvider.getUriForFile(context, auth, file);
            // Lets the com.tencent.mm package read the content URI; without the grant it cannot
            // open the file.
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ret = fileUri.toString();
        } else {
            ret = file.getAbsolutePath();
        }
        return ret;
    }

    /**
     * False when wxapi is null. Otherwise compares the installed client's supported API level
     * against a fixed threshold.
     */
    public static boolean supportsFileProvider(IWXAPI wxapi) {
        boolean ret = false;
        if (wxapi != null) {
            ret = wxapi.getWXAppSupportAPI() >= 0x27000D00;
        }
        return ret;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static Uri getFileUriFromPath(Context context, String filePath) {
        if (context == null || filePath == null) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        // Above M means Android 7 (N) and later, the same cut-off as isNougatOrLater, but with no
        // WeChat check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String auth = context.getResources().getString(R.string.file_provider_auth);
            try {
                return FileProvider.getUriForFile(context, auth, file);
            } catch (IllegalArgumentException e) {
                LogManager.warn("FileUtils", "getFileUri err: " + e.getMessage());
                return null;
            }
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 读文件。
     *
     * @param path    文件路径
     * @param maxSize 最大读取长度
     * @return 文件内容
     */
    public static byte[] readBytes(String path, long maxSize) throws IOException {
        File file = new File(path);
        // A maxSize of -1 reads the whole file, and any size is capped at the file length. For
        // example, maxSize 4096 on a 1000-byte file gives a 1000-byte array.
        long length = maxSize == -1 ? file.length() : maxSize;
        length = Math.min(length, file.length());
        FileInputStream fis = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            fis = new FileInputStream(file);
            byte[] buf = new byte[(int) length];
            int n, off = 0;
            // A single read may return fewer bytes than asked, so this loops until the buffer is
            // full or the stream ends. If the file shrank meanwhile, the trailing bytes stay zero.
            while ((off < length) && ((n = fis.read(buf, off, (int) (length - off))) > 0)) {
                off += n;
            }
            return buf;
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Returns a hidden directory under the internal files dir, with a trailing separator, and
     * creates it if absent.
     */
    public static String getPrivateDir() {
        File file = AppUtils.getContext().getFilesDir();
        String dir = file.getAbsolutePath() + File.separator + ".custom_private" + File.separator;
        ensureDirectory(dir);
        return dir;
    }

}
