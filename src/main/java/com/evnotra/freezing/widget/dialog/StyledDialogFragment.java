/*
 * Dialog fragment base that applies the DialogStyle theme in onCreate, before its dialog is built;
 * the date picker extends it.
 */
package com.evnotra.freezing.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evnotra.freezing.R;

public class StyledDialogFragment extends DialogFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

}
