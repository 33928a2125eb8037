/*
 * Base activity that, in onCreate, stores a self reference and prepares the shared Universal Image
 * Loader instance and its display options. Subclasses must call super.onCreate before they use
 * loader or options, because both are null until then.
 */
package com.evnotra.freezing.ui.imageselector;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evnotra.freezing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class AbsActivity extends AppCompatActivity {

    protected AbsActivity mActThis = null;

    protected ImageLoader loader;
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActThis = this;

        // 初始化UImageLoader
        loader = ImageLoader
                .getInstance();
        // Images are decoded at exact scale as RGB_565 with no memory or disk caching, and a
        // placeholder drawable shows while each one loads.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.home_img_entrancedefault)
                .cacheInMemory(false).cacheOnDisk(false).build();
    }
}
