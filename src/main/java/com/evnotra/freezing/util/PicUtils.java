/*
 * Builds remote image URLs from picture and user IDs, and writes bitmaps to files. getPicUrl and
 * getAvatarUrl both split an ID into directory levels under hosts taken from ApiUrls. The save
 * methods return the target path; saveBitmapToDir does this by delegating to saveBitmapToPath.
 */
package com.evnotra.freezing.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evnotra.freezing.http.ApiUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicUtils {

	public static String getPicUrl(String picID) {
		if (picID == null || picID.equals("")) {
			return "";
		}
		// The first three characters of the hash become three directory levels, so the hash must
		// be at least three characters long. A hash starting with abc gives appAvatarUrl + a/b/c/
		// + picID + .jpg.
		String md = HashUtils.hash(picID);
		String dir1 = md.substring(0, 1);
		String dir2 = md.substring(1, 2);
		String dir3 = md.substring(2, 3);
		return ApiUrls.appAvatarUrl + dir1 + "/" + dir2 + "/" + dir3 + "/" + picID
				+ ".jpg";
	}

	public static String getAvatarUrl(int userId) {

		final String DURL = ApiUrls.avatarHost;
		String id = String.valueOf(userId);
		StringBuilder sBuilder = new StringBuilder();

		// 如果用户id长度不足九位，前面补0
		if (id.length() != 9) {

			int requireZeros = 9 - id.length();

			for (int i = 0; i < requireZeros; i++) {

				sBuilder.append("0");
			}
		}
		sBuilder.append(userId);

		// 将处理之后的id切割
		return DURL + sBuilder.toString().substring(0, 3) + "/"
				+ sBuilder.toString().substring(3, 5) + "/"
				+ sBuilder.toString().substring(5, 7) + "/"
				+ sBuilder.toString().substring(7, 9) + "_avatar_middle.jpg";

	}

	/**
	 * 保存位图到指定路径文件
	 *
	 * @param path 绝对路径（全名）
	 * @param btp 位图
	 */
	public static String saveBitmapToPath(String path, Bitmap btp) {

		File file = new File(path);
		// Any existing file is removed first. The returned absolute path is the same whether or
		// not the JPEG (quality 80) was written.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream outputStream = null;
		try {
			// 1:把Bitmap对象转换为File对象
			outputStream = new FileOutputStream(file);
			// 2：压缩图片
			btp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			// 3：刷新
			outputStream.flush();
			// 4. 关闭
			outputStream.close();
			Log.i("ImagePicUtils", "saveBitmap-successful");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}

		}
		return file.getAbsolutePath();
	}

	/**
	 * 保存位图到指定目录的文件
	 *
	 * @param dir      目录
	 * @param fileName 文件名
	 * @param btp 位图
	 */
	public static String saveBitmapToDir(String dir, String fileName, Bitmap btp) {
		return saveBitmapToPath(dir + File.separator + fileName, btp);
	}

	/**
	 * 保存位图到手机相册目录,并返回其绝对路径
	 * 
	 * @param activity 所在的activity
	 * @param btp 位图
	 * @param fName 文件名
	 */
	public static String saveBitmapToPictures(Activity activity, Bitmap btp, String fName) {

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if(!file.exists()){
            file.mkdirs();
        }
        file = new File(file, fName);
        // ImageUtils.saveBitmapToFile picks the format from fName's extension. The scan broadcast
        // is sent even when saving fails, and failure is reported as an empty string.
        boolean success = ImageUtils.saveBitmapToFile(btp, file);

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
		activity.sendBroadcast(intent);

		return success ? file.getAbsolutePath() : "";
	}
}
