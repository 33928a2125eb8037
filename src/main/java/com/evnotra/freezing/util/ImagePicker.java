/*
 * Lets the user choose a photo from the gallery or take one with the camera through a two-button
 * dialog, then turns the host activity's result into a local file path. The host must forward
 * onActivityResult to handleActivityResult, which handles request codes 3022 (gallery), 3023
 * (camera) and 3024 (crop). takePhoto writes photoPath and the 3023 result reads it back, so both
 * must happen on the same instance. When cropEnabled is true, a result is first sent to cropImage,
 * and the path arrives only with the later 3024 result.
 */
package com.evnotra.freezing.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.CommonDialogFragment;
import com.evnotra.freezing.ui.imageselector.AlbumActivity;

import java.io.File;

/**
 * 选照片
 */
public class ImagePicker {

	private CommonDialogFragment pickDialog = null;
	private FragmentActivity activity = null;
	private String photoPath = null;//拍照后保存图片路径

    /**
     * 是否需要裁剪 默认选择照片或者拍照之后不需要裁剪
     */
    private boolean cropEnabled = false;

	/**
	 * The dialog is built once here and reused by every showDialog call.
	 */
	public ImagePicker(FragmentActivity activity) {
		this.activity = activity;
		initDialog(activity);
	}

	private void initDialog(FragmentActivity activity) {

		pickDialog = new CommonDialogFragment();
		pickDialog.setCancelable(true);
		pickDialog.setMessage("请选择照片")
				.setCartoonPic(CommonDialogFragment.LOADING)
				.setLeftButtonText("摄像头拍照")
				.setRightButtonText("从相册中选取");

		pickDialog.setOnDialogButtonClickListener(new CommonDialogFragment.onDialogButtonClickListener() {
			@Override
			public void onButtonClick(CommonDialogFragment dialog, boolean isLeft) {
				// The left button starts the camera and the right one starts the gallery, matching
				// the button texts set above.
				if (!isLeft) {
					pickImage();
				} else {
					takePhoto();
				}
			}
		});
	}

	/**
	 * 弹出下方选择拍照/相册对话框
	 */
	public void showDialog() {
		CommonUtils.showDialogFragment(activity, pickDialog, "setTakePhotoDialog");
	}

	/**
	 * 处理选照片、拍照、裁剪的返回结果，返回得到的图片路径
	 */
	public String handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling any of the three handled requests shows a notice and returns null. Other
		// request codes, or other non-OK results, reach the final return with null.
		if (isPickRequest(requestCode) && resultCode == Activity.RESULT_CANCELED) {
			DialogUtil.showMessage(activity, R.string.image_cancle);
            return null;
		}

        String imagePath = null;
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case 3022:
					if (data != null) {
//                        如果要裁剪，并且系统版本23以下
                        if (cropEnabled && KeyboardUtil.getSdkInt() < Build.VERSION_CODES.M){
                            cropImage(data.getData());
                        } else {
//                        如果不需要裁剪，或者系统版本23以上
                            if (data.getData() != null) {
                                imagePath = ImageUtils.getFilePathFromUri(activity, data.getData());
                            } else {
                                // Without a Uri, the result is read as a Bitmap under the "data"
                                // extra. It is saved as a new timestamped .jpg in the image
                                // directory and then recycled, since only the saved file is used
                                // afterwards.
                                Bitmap avatar = (Bitmap) data.getExtras().get("data");

                                imagePath = PicUtils.saveBitmapToDir(StorageUtils.getImageDir().getAbsolutePath() + File.separator, System.currentTimeMillis() + ".jpg", avatar);
                                avatar.recycle();
                            }
                        }
					} else {
						DialogUtil.showMessage(activity, R.string.image_nodata);
					}
					break;
				case 3023:
					// Without cropping, the result is photoPath, the file the camera was told to
					// write into. With cropping, a null photoPath makes new File throw, which is
					// logged and leaves the result null.
					try {
//                        如果要裁剪
                        if (cropEnabled){
                            cropImage(Uri.fromFile(new File(photoPath)));
                        } else {
                            imagePath = photoPath;
                        }
					} catch (Exception e) {
						System.err.println("take photo is error. ==> " + e.toString());
					}
					break;
				case 3024:
					Bundle extras = data.getExtras();
                    // On M and above, the path comes from the returned Uri. Below M, the cropped
                    // image arrives inline because cropImage sets return-data, and it is saved
                    // like a picked bitmap.
                    if (KeyboardUtil.getSdkInt() >= Build.VERSION_CODES.M){
                        imagePath = data.getData().getPath();
                    } else {
                        Bitmap avatar = (Bitmap) extras.getParcelable("data");
                        if (avatar != null) {
                            imagePath = PicUtils.saveBitmapToDir(StorageUtils.getImageDir().getAbsolutePath() + File.separator, System.currentTimeMillis() + ".jpg", avatar);
                            avatar.recycle();
                        } else {
                            DialogUtil.showMessage(activity, R.string.image_nodata);
                        }
                    }
					break;
				default:
					break;
			}// end switch

		}
        return imagePath;
	}


	/**
	 * Requests a square 1:1 crop whose output is 120dp per side, converted to pixels. A null uri
	 * starts nothing, so no 3024 result will follow.
	 */
	public void cropImage(Uri uri) {
		if (uri == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", DensityUtil.dip2px(activity, 120.0F));
		intent.putExtra("outputY", DensityUtil.dip2px(activity, 120.0F));
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3024);
	}

	/**
	 * 从相册选照片
	 */
	public void pickImage() {
		try {
			Intent intent_pic = new Intent(Intent.ACTION_PICK);
			intent_pic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// If no app handles the pick intent, the exception is swallowed and no result ever
			// arrives.
			activity.startActivityForResult(intent_pic, 3022);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		String path = StorageUtils.getImageDir().getAbsolutePath();
		// The path is stored before launching so the 3023 result can find it. The millisecond
		// timestamp gives each call its own file name.
		photoPath = path + File.separator + System.currentTimeMillis() + ".jpg";
		File photo = new File(photoPath);
		try {
			Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			activity.startActivityForResult(takePhotoIntent, 3023);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 打开相册
	 * */
	public void openAlbum(){
		try {
			Intent intent = new Intent();
			intent.setClass(activity,AlbumActivity.class);
			// AlbumActivity is started with 3021, which neither isPickRequest nor
			// handleActivityResult handles, so the caller must process that result itself.
			activity.startActivityForResult(intent,3021);
			com.orhanobut.logger.Logger.d("AlbumActivity");
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static so a host can test a request code before delegating. The 3021 code used by openAlbum
	 * is not included.
	 */
	public static boolean isPickRequest(int requestCode){
		return requestCode == 3023 ||
				requestCode == 3022 ||
                requestCode == 3024;
	}

}
