/*
 * Base dialog fragment that applies the cartoon dialog theme on creation and keeps a drawable,
 * chosen by a picture code, for subclasses to read while they build their views.
 */
package com.evnotra.freezing.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evnotra.freezing.R;

public class CartoonStyledDialogFragment extends DialogFragment {

    public static final int LOADING = 0;
    public static final int WARNING = 1;
    /**
     * Drawable used until setCartoonPic is called; subclasses read it when they create their
     * views.
     */
    protected int cartoonRes = R.drawable.dialog_cartoon_1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyleCartoon);
    }

    /**
     * LOADING maps to the first cartoon and WARNING to the second; any other code falls back to
     * the first. Returns this so calls can be chained.
     */
    protected CartoonStyledDialogFragment setCartoonPic(int cartoonPic) {
        switch (cartoonPic) {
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
