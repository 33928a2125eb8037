/*
 * Holds the cartoon picture and dialog style shared by the dialogs built on it; subclasses choose
 * the picture through setCartoonPic and read cartoonRes when they build their views.
 */
package com.evnotra.freezing.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evnotra.freezing.R;

/**
 * 可使用漫画形象的样式的DialogFragment
 */
public class CartoonStyledDialogFragment extends DialogFragment {

    public static final int LOADING = 0;
    public static final int WARNING = 1;

    /**
     * 卡通图片
     */
    protected int cartoonRes = R.drawable.dialog_cartoon_1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for it to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyleCartoon);
    }

    /**
     * 设置默认显示的漫画图片
     *
     * @param type 默认使用的图类型 0:loading, 1:warning
     */
    protected CartoonStyledDialogFragment setCartoonPic(int type) {
        // Only LOADING and WARNING are told apart; any other value falls back to the loading
        // picture, same as the field's default.
        switch (type) {
            case LOADING:
                cartoonRes = R.drawable.dialog_cartoon_1;
                break;
            case WARNING:
                cartoonRes = R.drawable.dialog_cartoon_2;
                break;
            default:
                cartoonRes = R.drawable.dialog_cartoon_1;
                break;
        }
        return this;
    }
}
