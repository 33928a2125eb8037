/*
 * Picks the app's storage directory and an "image" subfolder beneath it. The directory is a folder
 * named by appFolderName on external storage when that storage is mounted, and the app's internal
 * files directory otherwise. Both calls create missing folders.
 */
package com.evnotra.freezing.util;

import android.os.Environment;
import android.text.TextUtils;

import com.evnotra.freezing.common.EfApplication;

import java.io.File;

public class StorageUtils {
	/** App目录名 */
	public static String appFolderName = "Crazy";

	/**
	 * 获得App存储目录
	 * 
	 * @return SDCard上的目录，若SDCard不存在则返回应用内部文件目录；目录名为空则返回null
	 */
	public static File getAppDir() {
		if (TextUtils.isEmpty(appFolderName))
			return null;
		File result = null;
		// 若SDCard存在，创建目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			result = new File(Environment.getExternalStorageDirectory(), appFolderName);
			result.mkdirs();
		}
		if (result == null) {
			// Internal storage is used only when external storage is not mounted.
			result = EfApplication.getInstance().getFilesDir();
		}
		return result;
	}

	/**
	 * 获取图片存储目录
	 * 
	 * @return
	 */
	public static File getImageDir() {
		File imageDir = new File(getAppDir(), "/image");
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		return imageDir;
	}
}
