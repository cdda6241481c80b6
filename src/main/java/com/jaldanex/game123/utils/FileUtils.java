/*
 * Small helpers over the app's storage: delete a file or a whole directory tree, rename, test
 * existence, copy bytes and pick a writable directory. Path arguments are screened by isNull,
 * which treats null, blank and the literal text "null" the same way. For such paths those calls do
 * nothing or return false. The results of delete and renameTo are never passed back to callers.
 */
package com.jaldanex.game123.utils;

import android.os.Environment;

import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
    /**
     * A String.format pattern with one %s slot, starting with a slash so it can be appended to a
     * directory path.
     */
    public final static String apkName = "/gamekaya%s.apk";
    public final static String imageDirName = "shareImages";
    public final static String apkDirName = "apkDownload";

    public static void deleteFile(String filePath) {
        if (isNull(filePath)) return;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除文件夹
     *
     * @param path
     */
    public static void deleteDir(String path) {
        if (!isNull(path)) {
            deleteDirWihtFile(new File(path));
        }
    }


    /**
     * 内部方法
     *
     * @param dir
     */
    private static void deleteDirWihtFile(File dir) {
        // Returns quietly for a missing path or a plain file, so deleteDir on a file path deletes
        // nothing.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Depth-first, so each child is removed before its directory, because File.delete only
        // removes empty directories.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }


    public static String getExternalFileDir(String dir_name) {
        String location;
        // The app-specific external directory is used only when shared storage is mounted and
        // getExternalFilesDir returns non-null. Otherwise the internal files directory is used,
        // and then dir_name is not appended.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = P_1_MyApplication_1_M.globalApp.getExternalFilesDir(dir_name);
            location = externalFilesDir == null ? P_1_MyApplication_1_M.globalApp.getFilesDir().getPath()
                    : externalFilesDir.getPath();
        } else {
            location = P_1_MyApplication_1_M.globalApp.getFilesDir().getPath();
        }
        return location;
    }


    public static boolean isEqual(String param, String param2) {
        return param != null && param.equals(param2);
    }

    public static boolean isNull(String param) {
        // For example, "  " and "null" both count as null, but "NULL" does not, because equals is
        // case-sensitive.
        return param == null || param.trim().length() == 0 || isEqual(param, "null");
    }

    public static void renameFile(String oldName, String newName) {
        if (isNull(oldName)) return;
        if (isNull(newName)) return;
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        oldFile.renameTo(newFile);
    }

    public static boolean isExists(String filePath) {
        if (isNull(filePath)) return false;
        return new File(filePath).exists();
    }

    /**
     * destDir is opened as the output file itself, not as a directory, so an existing file there
     * is overwritten. A missing source does nothing, and any exception is ignored, so callers get
     * no signal of a failed copy.
     */
    public static void copyFile(String srcFile, String destDir)  {
        try {
            if (new File(srcFile).exists()) {
                int bytesum = 0;
                int byteread = 0;
                try (InputStream inStream = new FileInputStream(srcFile);
                     FileOutputStream fs = new FileOutputStream(destDir)) {
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        // Prints the running byte count to stdout after every chunk of up to 1024
                        // bytes.
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                }
            }
        } catch (Exception e) {
        }

    }
}
