/*
 * Builds a block of [img] tags from a list of image paths, passing remote paths straight through
 * and uploading local images one at a time. upload sorts the paths, then uploadImage chains
 * itself: each successful reply appends the returned url and starts the next image, until the
 * countdown reaches zero and the listener gets the joined text. The buffer, the pending list and
 * the countdown are instance state reset by each upload call, so one instance runs one upload at a
 * time.
 */
package com.evnotra.freezing.util;

import android.os.Environment;

import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.entity.ImageUploadParams;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BBSImageUploadHelper {

    /**
     * Local images are copied into this directory under external storage before they are sent.
     */
    public static String storageDir = Environment.getExternalStorageDirectory().getPath()+"/Crazy/";

    public interface OnUploadListener {
        void uploadSuccess(String urls);
        void uploadFailure();
    }

    private OnUploadListener listener = null;
    private StringBuffer resultBuffer = null;
    private List<String> pendingImages = null;
    private int pendingCount;

    public BBSImageUploadHelper() {
        this.pendingImages = new ArrayList<>();
    }

    /**
     * Any path containing "http" counts as already hosted; its tag is written at once, so remote
     * images come first in the result, followed by uploaded ones in input order.
     */
    public void upload(List<String> paths, OnUploadListener listener) {
        this.listener = listener;
        resultBuffer = new StringBuffer();
        pendingImages.clear();
        for (String path : paths) {
            if (path.contains("http")) {
                resultBuffer.append("\n").append("[img]").append(path).append("[/img]");
            } else {
                pendingImages.add(path);
            }
        }
        // The countdown drives the index: with three pending images, counts 3, 2 and 1 give
        // indexes 0, 1 and 2.
        pendingCount = pendingImages.size();
        if (pendingCount > 0) {
            uploadImage(pendingImages.get(pendingImages.size() - pendingCount));
        } else if (this.listener != null) {
            this.listener.uploadSuccess(resultBuffer.toString());
        }
    }

    private void uploadImage(final String imagePath) {
        new HttpRequester(null).execute(EfApplication.getInstance(), new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                File file = ImageUtils.saveToAlbum(EfApplication.getInstance(), imagePath, storageDir);
                // No copy (an unreadable image or a failed write) gives no reply, which fails the upload.
                return file == null ? null : HttpHelper.createClient(EfApplication.getInstance()).doPostImage(ApiUrls.uploadUrl, file.getAbsolutePath(), ImageUploadParams.getBBSImageUploadParams());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    resultBuffer.append("\n").append("[img]").append(dataObj.getString("url")).append("[/img]");
                    // One image is finished; the next index is computed from the lowered count.
                    pendingCount--;
                    if (pendingCount == 0 && listener != null) {
                        listener.uploadSuccess(resultBuffer.toString());
                    } else {
                        uploadImage(pendingImages.get(pendingImages.size() - pendingCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply without the expected data object counts as a failed upload.
                    if (listener != null) {
                        listener.uploadFailure();
                    }
                }
            }

            @Override
            public boolean onError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.uploadFailure();
                }
                return false;
            }
        });
    }
}
