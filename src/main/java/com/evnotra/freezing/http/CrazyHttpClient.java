package com.evnotra.freezing.http;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evnotra.freezing.entity.ImageUploadParams;

import java.util.Map;

/**
 * HttpHelper.createClient returns OkHttpRequestClient as the implementation.
 */
public interface CrazyHttpClient {
	/**
	 * send GET request
	 * @param url
	 * @param params
	 */
	 String doGet(@NonNull String url, @Nullable Map<String,String> params);

	/**
	 * send POST request
	 * @param url
	 * @param params
	 */
	 String doPost(String url, Map<String,String> params);

	/**
	 * send DELETE request
	 * @param url
	 * @param params
	 */
	 String doDelete(String url, Map<String,String> params);
	/**
	 * send PUT request
	 * @param url
	 * @param params
	 */
	 String doPut(String url, Map<String,String> params);
    /**
     * Two upload overloads: one reads a file path, the other sends an in-memory Bitmap. Both take
     * ImageUploadParams.
     */
    String  doPostImage(String url,String file_path, ImageUploadParams params);
    String doPostImage(String url, Bitmap bitmap, ImageUploadParams params);
   }
