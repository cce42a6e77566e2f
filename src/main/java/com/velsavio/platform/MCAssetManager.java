/*
 * Keeps the activity passed to init in a static field and derives storage paths from it, so init
 * must run before any other method. firstRun hands the installed package path and the files
 * directory to native code, and filePathToAssetsPath maps files under Contents/Resources to paths
 * beginning with "unpack/".
 */
package com.velsavio.platform;

import android.util.Log;

import com.velsavio.framework.VelsavioAndroidActivity;

public class MCAssetManager {
	
	private static final String TAG = "MCAssetManager";	
	private static VelsavioAndroidActivity MCActivity;

	public static void init(VelsavioAndroidActivity activity) {
		MCActivity = activity;
	}

	public static String getFilesPath() {
		return MCActivity.getFilesDir().getAbsolutePath();
	} 
	
	public static String filePathToAssetsPath(String filePath) {
		String resourcesPath = getFilesPath() + "/Contents/Resources/";
		// For example, files dir "/d/files" turns "/d/files/Contents/Resources/a.png" into
		// "unpack/a.png"; any other path yields null.
		if (filePath.startsWith(resourcesPath)) {
			String relativePath = filePath.substring(resourcesPath.length());
			return "unpack/" + relativePath;
		}
		return null;
	}
	
	private native static void nativeSetAPKPath(String apkPath);
	
	private native static void nativeSetFilesPath(String filesPath);
	
	public static void firstRun() {
		// If the package lookup fails, the error is only printed and the files path is still sent.
		try {
			String apkPath = MCActivity.getPackageManager().getApplicationInfo(MCActivity.getPackageName(), 0).sourceDir;
			nativeSetAPKPath(apkPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		nativeSetFilesPath(getFilesPath());
		Log.i(TAG, "Files Path: " + getFilesPath());
	}
}
