/*
 * Holds one image folder: the id passed to ImageQuery to list its images, and the name shown in
 * the folder list.
 */
package com.evnotra.freezing.ui.imageselector;

/**
 * 相册中的一个图片文件夹(Bucket)
 */
public class ImageBucket {
	public String bucketId;
	public String bucketName;

	public ImageBucket(String bucketId, String bucketName) {
		this.bucketId = bucketId;
		this.bucketName = bucketName;
	}
}
