/*
 * Fluent wrapper around Universal Image Loader's DisplayImageOptions.Builder. Each setter changes
 * the one options builder and returns this, and display or displayWithListener build the options
 * and pass them, with the stored url, to the ImageLoader singleton. New builders cache in memory
 * and on disk and decode as RGB_565. displayAvatar sets up a circular avatar with a default head
 * image and, when given a badge resource, layers the badge over both the placeholder and the
 * loaded bitmap. Because the builder is mutable, displayAvatar overwrites any option set earlier
 * that it also sets, such as a resize post-processor.
 */
package com.evnotra.freezing.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.ImageView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.util.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageDisplayBuilder {

    /**
     * Empty until setUrl or displayAvatar stores a value; setUrl accepts null, and the loader then
     * shows the empty-uri image.
     */
    private String url = "";

    private DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();

    /**
     * Private so that instances come only from create(); RGB_565 uses 2 bytes per pixel against 4
     * for ARGB_8888, halving memory for opaque images.
     */
    private ImageDisplayBuilder() {
        options.cacheInMemory(true).cacheOnDisk(true);
        options.bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static ImageDisplayBuilder create() {
        return new ImageDisplayBuilder();
    }

    public ImageDisplayBuilder setUrl(@Nullable String url) {
        this.url = url;
        return this;
    }

    public ImageDisplayBuilder setCacheInMemory(boolean cacheInMemory) {
        options.cacheInMemory(cacheInMemory);
        return this;
    }

    public ImageDisplayBuilder setCacheOnDisk(boolean cacheOnDisk) {
        options.cacheOnDisk(cacheOnDisk);
        return this;
    }

    public ImageDisplayBuilder setLoadingImage(int resId) {
        options.showImageOnLoading(resId);
        return this;
    }

    public ImageDisplayBuilder setLoadingDrawable(Drawable drawable) {
        options.showImageOnLoading(drawable);
        return this;
    }

    public ImageDisplayBuilder setEmptyImage(int resId) {
        options.showImageForEmptyUri(resId);
        return this;
    }

    public ImageDisplayBuilder setEmptyDrawable(Drawable drawable) {
        options.showImageForEmptyUri(drawable);
        return this;
    }

    public ImageDisplayBuilder setFailImage(int resId) {
        options.showImageOnFail(resId);
        return this;
    }

    public ImageDisplayBuilder setFailDrawable(Drawable drawable) {
        options.showImageOnFail(drawable);
        return this;
    }

    /**
     * The decoding type. {@link Bitmap.Config
     * Bitmap.Config.ALPHA_8} is enough for images with only transparency. Do not use {@link
     * Bitmap.Config#ARGB_8888} and {@link Bitmap.Config#ARGB_4444} if there are no transparent
     * pixels.
     */
    public ImageDisplayBuilder setHighQuality(boolean highQuality) {
        // Example: a 100x100 image takes 40,000 bytes when true and 20,000 bytes when false.
        options.bitmapConfig(highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        return this;
    }

    public ImageDisplayBuilder resize(final int width, final int height) {
        // The loader applies post-processing after memory caching, so the cache holds the unscaled
        // bitmap and scaling runs on each display; a later post-processor replaces this one.
        options.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return BitmapUtil.scaleBitmap(bitmap, width, height, true);
            }
        });
        return this;
    }

    public void display(ImageView imageView) {
        // build() takes a snapshot of the current settings, so setter calls made afterwards do not
        // affect a display already started.
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }

    public void displayWithListener(ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options.build(), listener);
    }

    /**
     * Overwrites the stored url and several options on this builder before displaying, so the
     * builder keeps the avatar settings if it is reused.
     */
    public void displayAvatar(@Nullable String url, final int redAngleRes, final ImageView imageView) {
        this.url = url;
        setCacheInMemory(true);
        setCacheOnDisk(true);
        setHighQuality(true);
        options.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                // Every avatar bitmap passes through BitmapUtil.toCircle before the displayer
                // receives it.
                return BitmapUtil.toCircle(bitmap, true);
            }
        });

        // 0 means no badge, and the plain default head resource is used for the loading, failure
        // and empty-url states.
        if (redAngleRes != 0) {
            // One layered drawable serves all three placeholder states.
            Drawable drawableLay = buildLayeredDrawable(imageView.getContext(), R.drawable.head_default_woman,
                    redAngleRes);
            setLoadingDrawable(drawableLay);
            setFailDrawable(drawableLay);
            setEmptyDrawable(drawableLay);
            // Wraps the loaded bitmap with the badge the way buildLayeredDrawable wraps the
            // default head, so the placeholder and the final image line up.
            options.displayer(new BitmapDisplayer() {
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    Drawable drawableHead = new BitmapDrawable(imageView.getResources(), bitmap);

                    // The badge drawable is fetched again on every display call instead of being
                    // shared with the placeholder.
                    Drawable drawableBage = ResourcesCompat.getDrawable(imageView.getResources(), redAngleRes,
                            imageView.getContext().getTheme());
                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawableHead, drawableBage});
                    // The inset on layer 0 is (left, top, right, bottom) = (0, badgeHeight -
                    // badgeWidth, 0, 0); for example, a badge 40 wide and 60 tall pushes the head
                    // down 20 pixels, while a square badge gives no inset.
                    layerDrawable.setLayerInset(0, 0, drawableBage.getIntrinsicHeight() - drawableBage.getIntrinsicWidth(), 0, 0);
                    imageAware.setImageDrawable(layerDrawable);
                }
            });
        } else {
            setLoadingImage(R.drawable.head_default_woman);
            setFailImage(R.drawable.head_default_woman);
            setEmptyImage(R.drawable.head_default_woman);
        }
        // Displays with this.url, which was just set, so no prior setUrl is needed.
        display(imageView);
    }

    private Drawable buildLayeredDrawable(Context context, int headImgRes, int badgeImgRes) {
        Drawable drawableHead = ResourcesCompat.getDrawable(context.getResources(), headImgRes,
                context.getTheme());
        Drawable drawableBage = ResourcesCompat.getDrawable(context.getResources(), badgeImgRes,
                context.getTheme());
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawableHead, drawableBage});
        // The badge is layer 1, drawn over the head at layer 0 with the same top inset that the
        // custom displayer uses.
        layerDrawable.setLayerInset(0, 0, drawableBage.getIntrinsicHeight() - drawableBage.getIntrinsicWidth(), 0, 0);
        return layerDrawable;
    }
}
