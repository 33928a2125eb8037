/*
 * Saves an image from a web page to the device gallery. showSaveImageDialog checks what was hit in
 * the view, asks for confirmation, loads the image through the shared Universal Image Loader
 * instance and hands the bitmap to saveImgToAlbum. saveImgToAlbum writes into the public Pictures
 * directory through saveToFile, which picks JPEG or PNG from the file extension. It then asks the
 * media scanner to index the file and returns the path, or an empty string on failure.
 */
package com.evnotra.freezing.widget.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.evnotra.freezing.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PicUtil {
    public static void showSaveImageDialog(final CustomWebView webView) {
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // If the selected item is not an image type, do nothing
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                ||hitTestResult.getType()==WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                    webView.getContext());
            builder.setTitle("提示");
            builder.setMessage("保存图片到相册");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For these two hit types, getExtra holds the image URL that the loader
                    // fetches.
                    String imgUrl = hitTestResult.getExtra();
                    ImageLoader.getInstance().loadImage
                                    (imgUrl,
                                            new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    try {
                                                        // A null bitmap counts as failure; otherwise the
                                                        // name is the current millisecond time plus .png, so
                                                        // saveToFile writes PNG.
                                                        String path = loadedImage == null ? "" : saveImgToAlbum(webView.getContext(), loadedImage, System.currentTimeMillis
                                                    () + ".png");
                                                        // saveImgToAlbum reports failure as an empty path,
                                                        // which selects the retry toast.
                                                        ToastUtils.showToast(TextUtils.isEmpty(path) ? "保存失败,请重试！" : "保存成功");
                                                        super.onLoadingComplete(imageUri,view,loadedImage);
                                                    } catch (Exception e) {
                                                        ToastUtils.showToast("保存失败,请重试！");
                                                    }
                                                }
                                            });
                }
            });
            // Cancel has no action of its own; the dialog just closes.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }
    public static String saveImgToAlbum(Context context,Bitmap bmp,String name) {
        // Writes into the shared public Pictures directory, creating it when absent.
        File appDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, name);
        boolean result=saveToFile(bmp,file);
        // The scan broadcast makes the file appear in gallery apps without waiting for a later
        // rescan.
        context.sendBroadcast(new Intent(Intent
                .ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return result?file.getAbsolutePath():"";
    }
    /**
     * 按文件扩展名（jpg/jpeg/png）压缩图片并写入文件，成功返回 true
     */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        // A null file or bitmap returns false before anything is written.
        if (file == null || bitmap == null) {
            return false;
        }
        // 先创建部分路径目录
        file.getParentFile().mkdirs();
        boolean result = false;
        FileOutputStream fos = null;
        try {
            // 声明FileOutputStream对象
            fos = new FileOutputStream(file);
            // Lower-cased with Locale.US so .JPG or .PNG match whatever the device locale; a name
            // with any other extension compresses nothing and returns false.
            String fileName = file.getName().toLowerCase(Locale.US);
            // compress写入失败时返回false
            if (fileName.endsWith(".jpeg") || fileName.endsWith(".jpg")) {
                // Quality 100 is the best JPEG quality; PNG is lossless and ignores the value.
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else if (fileName.endsWith(".png")) {
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            // 刷新输出流
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, including opening the file or flushing, returns false even if
            // compress had succeeded.
            result = false;
        } finally {
            // Once opened, the stream is closed in finally on every path; a close failure is only
            // logged and leaves the result unchanged.
            if (fos != null) {
                try {
                    // 关闭输出流
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
