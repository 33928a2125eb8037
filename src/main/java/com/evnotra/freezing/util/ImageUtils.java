/*
 * Moves images between Uris, the media store and files on disk. The three-argument saveToAlbum
 * drives the main path: it optionally registers the source with the media store, then
 * compressImageToFile downsamples it through decodeSampledBitmap, re-encodes it as PNG and passes
 * the bytes to writeBytesToFile. saveBitmapToFile and getFilePathFromUri are used on their own.
 * Most failures are logged with printStackTrace and reported as null or false rather than thrown.
 */
package com.evnotra.freezing.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageUtils {

	public static String TAG = "ImageUtils";
    /**
     * Evaluated once, when the class loads, from the external storage root.
     */
    public static String appDir = Environment.getExternalStorageDirectory().getPath() + "/Crazy";

    /**
     * Registers the source file with the media store only when a context is given, then writes a
     * re-encoded copy into destFilesDir under the source's own file name. Returns that copy, or
     * null if the source can't be decoded as an image or the copy can't be written.
     */
    public static File saveToAlbum(Context mContext, String filePath, String destFilesDir){
        File sourceFile = new File(filePath);
        //1.获取图片,将其保存到相册，并通知相册更新
        if (mContext != null) {
            saveToAlbum(mContext, sourceFile);
        }
        //2.1 生成目标路径
        new File(destFilesDir).mkdirs();
        // The copy keeps the source name but holds PNG bytes: /sdcard/a.jpg copied into /x becomes
        // /x/a.jpg containing PNG data.
        String newImage = destFilesDir + File.separator + sourceFile.getName();
        //2.2 将源图片压缩到目标路径
        return compressImageToFile(sourceFile.getPath(),newImage);
    }
	
	/**
	 * Only inserts a media-store row whose DATA column points at the existing file. No bytes are
	 * copied, the MIME type is always image/jpeg, and the returned Uri is ignored.
	 */
	public static void saveToAlbum(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 根据Uri获取路径
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }

        String scheme = uri.getScheme();
        String filePath = null;
        // A Uri with no scheme or a file: scheme already holds the path. A content: Uri is looked
        // up in the DATA column of its first row, and any other scheme gives null.
        if (null == scheme) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the provider has no DATA column, which leaves
                    // the result null.
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return filePath;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (null == file || null == bitmap) {
            return false;
        }

        file.getParentFile().mkdirs();
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            outputStream = new FileOutputStream(file);

            String name = file.getName().toLowerCase(Locale.US);
            // The format follows the extension, ignoring case. A name with any other extension is
            // still opened, and so emptied; nothing is compressed into it, yet the method returns
            // true.
            if (name.endsWith(".jpeg") || name.endsWith(".jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } else if (name.endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            outputStream.flush();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * 压缩图片
     */
    public static File compressImageToFile(String filePath,String newFilePath) {

        Bitmap bitmap = null;
        byte[] fileByte = null;

        ByteArrayOutputStream bytteArrayOut = new ByteArrayOutputStream();

        bitmap = decodeSampledBitmap(filePath);
        if (bitmap == null) {
            return null;
        }

        // PNG is lossless, so a quality of 100 has no effect. Any size reduction comes only from
        // the sampling in decodeSampledBitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytteArrayOut);
        fileByte = bytteArrayOut.toByteArray();
        try {
            // 生成新的文件
            return writeBytesToFile(fileByte,
                    newFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled once its bytes are captured, whether or not the write
            // succeeded.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return null;
    }

    /**
     * 将字节流写入文件,写入失败时返回null
     */
    public static File writeBytesToFile(byte[] data,
                                        String out_file_path) {

        File file = null;

        BufferedOutputStream baos = null;
        try {
            // The file is created or truncated at out_file_path. A failure to open, write or close
            // makes the result null, so a non-null return means close completed and flushed the
            // buffer.
            file = new File(out_file_path);
            baos = new BufferedOutputStream(new FileOutputStream(file));
            baos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * 等比例压缩图片,无法解码时返回null
     */
    public static Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, without allocating pixels.
        opt.inJustDecodeBounds = true;
        opt.inDither = false;
        opt.inPurgeable = true; // 同时设置才会有效
        opt.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        BitmapFactory.decodeFile(filePath, opt);
        int scal = 1;
        // Each side is divided by 500 and rounded, and the smaller ratio wins. A 2000x1000 image
        // gives 4 and 2, so it is decoded at sample 2, about 1000x500. A 1200x200 image gives 2
        // and 0, and BitmapFactory treats a sample below 1 as 1.
        if (opt.outHeight > 500
                || opt.outWidth > 500) {
            final float totalPixelsHeight = opt.outHeight;
            final float totalPixelsWidth = opt.outWidth;
            int scalHeight = Math.round(totalPixelsHeight
                    / 500.0F); // 等比例缩放
            int scalWidth = Math.round(totalPixelsWidth
                    / 500.0F);
            if (scalHeight >= scalWidth)
                scal = scalWidth;
            else
                scal = scalHeight;
        }
        Log.i("scale", "scal =" + scal);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = scal;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
        // Returns an immutable ARGB_8888 copy of the decoded bitmap, or null when the file can't
        // be decoded.
        return bitmap == null ? null : bitmap.copy(
                Bitmap.Config.ARGB_8888, false);
    }
}
