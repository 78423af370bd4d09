/*
 * Computes the app's storage directories from a Context and creates them on disk; initDirs must
 * run before the static path fields are read, since they start empty.
 */
package com.selvetra.ixreto.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class PathUtil {

	public static String PATH_SD = "";// SD卡
	public static String DIR_IMG = "";
	public static String DIR_CACHE = "";
	public static String DIR_FILE = "";
    public static String DIR_APK="";

    public static void initDirs(Context context) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            File externalFilesDir = context.getExternalFilesDir(null);
            if(externalFilesDir!=null){
                PATH_SD=externalFilesDir.getAbsolutePath();
            }else{
                PATH_SD = Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+context.getPackageName()+"/";
            }
        }else{
            PATH_SD = Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+context.getPackageName()+"/";
        }
		// The files-dir path has no trailing slash but the fallback has one, so a slash is added
		// only when missing; both sub-paths end with a slash.
		DIR_IMG = PATH_SD + (PATH_SD.endsWith("/") ? "" : "/") + "image/";
		DIR_CACHE = context.getCacheDir().getAbsolutePath();
        DIR_APK = PATH_SD + (PATH_SD.endsWith("/") ? "" : "/") + "apk/";

        mkdirs(PATH_SD);
        mkdirs(DIR_IMG);
        mkdirs(DIR_CACHE);
        mkdirs(DIR_APK);
	}
    /**
     * 创建所需的目录
     *
     * @param path 目录路径
     */
    public static void mkdirs(String path) {
        File dir = new File(path);
        // A plain file at the path is deleted so a directory can be made there; the results of
        // delete and mkdirs are not checked.
        if (!dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
