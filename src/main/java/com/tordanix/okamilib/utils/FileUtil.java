/*
 * Chooses an application cache directory and creates files inside a given directory.
 * getDiskCacheDir prefers the external cache and falls back to the internal cache when external
 * storage is unusable. Given a unique name it returns a path below that directory without creating
 * it. newFile makes the directory chain if needed and ensures a regular file exists at dirPath
 * plus fileName.
 */
package com.tordanix.okamilib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * <p>文件操作工具类
 */

public class FileUtil {

	/**
	 * <p>获取磁盘文件路径
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir;
		// External storage is skipped only when it is both unmounted and removable.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.isExternalStorageRemovable()) {
			cacheDir = null;
		} else {
			cacheDir = context.getExternalCacheDir();
		}
		// 外部缓存目录不可用时使用内部缓存目录
		if (cacheDir == null) {
			// getExternalCacheDir can also return null, so this covers that case too.
			cacheDir = context.getCacheDir();
		}

		if (uniqueName != null && !uniqueName.isEmpty()) {
			// Only builds the path; the subdirectory is not created here.
			return new File(cacheDir.getPath() + File.separator + uniqueName);
		}

		return cacheDir;
	}

	/**
	 * <p>获取磁盘文件夹
	 */
	public static File getDiskCacheDir(Context context) {
		return getDiskCacheDir(context, null);
	}

    /**
     * 创建文件到指定路径
     *
     * @param dirPath  路径
     * @param fileName 名称
     *
     * @return 文件
     */
    public static File newFile(String dirPath, String fileName) {
        if (dirPath == null || dirPath.length() == 0 || fileName == null || fileName.length() == 0) {
            return null;
        }

        try {
            File dirFile = new File(dirPath);
            // Fails with null if the directory is missing and cannot be created.
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                return null;
            }

            StringBuilder filePathBuilder = new StringBuilder(dirPath);
            // Adds a separator only when needed, so "/a/b" and "/a/b/" with "c.txt" both give
            // "/a/b/c.txt".
            if (!dirPath.endsWith(File.separator)) {
                filePathBuilder.append(File.separator);
            }
            filePathBuilder.append(fileName);

            File file = new File(filePathBuilder.toString());
            if (file.isDirectory()) {
                // A directory with the target name is removed so a file can take its place. delete
                // fails on a non-empty directory, which gives null.
                if (!file.delete()) {
                    return null;
                }
            }
            // An existing file is returned as is, with its contents kept.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return null;
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
