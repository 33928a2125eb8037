/*
 * Reads image rows from the external MediaStore images table. queryBuckets gets rows through
 * queryImages and has collectBuckets reduce them to one ImageBucket per distinct bucket id.
 * queryImagePathsInBucket and queryAllImagePaths use the activity's managedQuery and return file
 * paths from the DATA column. Every query sorts by date added, newest first. All methods are
 * static and share the PROJECTION columns and the external images URI.
 */
package com.evnotra.freezing.ui.imageselector;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageQuery {
	public static final Uri EXTERNAL_IMAGES_URI;

	/**
	 * Used by every query here: collectBuckets reads BUCKET_ID and BUCKET_DISPLAY_NAME, and the
	 * path queries read DATA.
	 */
	public static final String[] PROJECTION = new String[] {
		MediaStore.Images.ImageColumns._ID,
		MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
		MediaStore.Images.ImageColumns.DATA,
		MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
		MediaStore.Images.ImageColumns.BUCKET_ID, };

	static {
		EXTERNAL_IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	/**
	 * 取得所有包含图片的文件夹(Bucket)的id和名字
	 */
	@SuppressWarnings("deprecation")
	public static List<ImageBucket> queryBuckets(Context context) {
		// Stays null when context is null, so callers get null rather than an empty list; a null
		// cursor instead yields an empty list.
		ArrayList<ImageBucket> buckets = null;
		if (context != null) {
			buckets = new ArrayList<ImageBucket>();
			Cursor cur = queryImages(context, EXTERNAL_IMAGES_URI);
			if (cur != null) {
				collectBuckets(cur, buckets);
				// The content resolver's cursor belongs to no activity, so it is closed here.
				cur.close();
			}
		}
		return buckets;
	}

	/**
	 * 取得指定的Bucket内所有图片的路径
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<String> queryImagePathsInBucket(
			Activity activity, String bucketId) {
		ArrayList<String> imagePaths = new ArrayList<String>();
		// This cursor is managed by the activity, and it is filtered to the one bucket id passed
		// in.
		Cursor cursor = activity.managedQuery(EXTERNAL_IMAGES_URI, PROJECTION,
				ImageColumns.BUCKET_ID + " = ?", new String[] { bucketId },
				ImageColumns.DATE_ADDED + " desc");
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			imagePaths.add(cursor.getString(cursor
					.getColumnIndexOrThrow(ImageColumns.DATA)));
		}
		// Below Ice Cream Sandwich the cursor is closed here. On later versions it is left open
		// for the activity to manage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cursor.close();
		}
		return imagePaths;
	}

	/**
	 * 取得全部图片的路径
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<String> queryAllImagePaths(Activity activity) {
		ArrayList<String> imagePaths = new ArrayList<String>();
		Cursor cursor = activity.managedQuery(EXTERNAL_IMAGES_URI, PROJECTION,
				null, null, ImageColumns.DATE_ADDED + " desc");
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			imagePaths.add(cursor.getString(cursor
					.getColumnIndexOrThrow(ImageColumns.DATA)));
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cursor.close();
		}
		return imagePaths;
	}

	/**
	 * 把bucket的结果集转换为自定义的list
	 */
	public static void collectBuckets(Cursor cur,
			ArrayList<ImageBucket> imageBuckets) {
		// Holds the ids already seen. add returns false for a duplicate, so only the first row of
		// each bucket creates an ImageBucket. For example, ids A, B, A give two buckets. Because
		// rows arrive newest first, buckets are ordered by their newest image.
		Set<String> allBucketIds = new HashSet<String>();
		int idIndex = cur.getColumnIndex(ImageColumns.BUCKET_ID);
		int bucketNameIndex = cur
				.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
		// An empty cursor leaves the list unchanged.
		if (cur.moveToFirst()) {
			String bucketId;
			do {
				try {
					bucketId = cur.getString(idIndex);
					if (allBucketIds.add(bucketId)) {
						ImageBucket imageBucket = new ImageBucket(bucketId,
								cur.getString(bucketNameIndex));
						imageBuckets.add(imageBucket);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
	}

	/**
	 * 通过ContentResolver对象来取得图片的相关信息，其中包括地址信息
	 */
	@SuppressWarnings("deprecation")
	public static Cursor queryImages(Context context, Uri uri) {
		return context.getContentResolver().query(uri, PROJECTION, null, null,
				ImageColumns.DATE_ADDED + " desc");
	}

}
