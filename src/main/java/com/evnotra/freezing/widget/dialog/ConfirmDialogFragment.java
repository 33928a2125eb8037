/*
 * Single-confirm dialog built from values stored by chained setters. onCreateView inflates the
 * chosen layout, or a default one, and fills in the title, message and button label. It shows the
 * cartoon drawable from the base class and pulls the content block up under that picture by a
 * negative top margin that depends on which cartoon is set. The confirm button dismisses and then
 * calls the listener; an optional cancel view in the layout only dismisses.
 */
package com.evnotra.freezing.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.util.DensityUtil;

public class ConfirmDialogFragment extends CartoonStyledDialogFragment {

    /**
     * Zero or a negative value makes onCreateView fall back to the default layout.
     */
    private int layoutResId;
    private String title;
    private String btnText;
    private CharSequence content;
    private int margin = 0;
    /**
     * A nonzero value makes onCreateView hide both the message text and the cartoon image.
     */
    private int ivResId = 0;
    private boolean isCenter = false;
    private OnComfirmClickListener clickListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }


    public interface OnComfirmClickListener {
        void onComfirmed(Fragment fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResId <= 0) {
            layoutResId = R.layout.dialog_inital_finish_help;
        }
        final View view = inflater.inflate(layoutResId, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        RelativeLayout rl_dialog_line = (RelativeLayout) view.findViewById(R.id.dialog_line);
        // The separator line in the layout is always hidden here.
        rl_dialog_line.setVisibility(View.GONE);

        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        if (isCenter) {
            tvContent.setGravity(Gravity.CENTER);
        }
        tvContent.setText(content);
        TextView tvConform = (TextView) view.findViewById(R.id.tv_conform);
        // A null or empty label keeps the text the layout already has.
        if (!TextUtils.isEmpty(btnText)) {
            tvConform.setText(btnText);
        }

        ImageView ivContent = (ImageView) view.findViewById(R.id.dialog_pic);
        ivContent.setImageResource(cartoonRes);
        // Brought to the front because the content block below is shifted up by a negative margin
        // and would otherwise overlap it.
        ivContent.bringToFront();
        // The overlap is 2 dp for the first cartoon and 10 dp for any other; for example,
        // setCartoonPic(WARNING) gives a top margin of minus dip2px(10).
        margin = cartoonRes == R.drawable.dialog_cartoon_1 ? 2 : 10;
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.main_content);
        // These new params replace the content block's own, keeping it below the picture with the
        // negative top margin applied.
        RelativeLayout.LayoutParams mlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mlayout.addRule(RelativeLayout.BELOW, R.id.dialog_pic);
        mlayout.setMargins(0, -DensityUtil.dip2px(getActivity(), margin), 0, 0);
        llContent.setLayoutParams(mlayout);

        tvConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onComfirmed(ConfirmDialogFragment.this);
                }
            }
        });
        // Custom layouts may lack a cancel view; when one is present it dismisses without calling
        // the confirm listener.
        View btnLoginCancle = view.findViewById(R.id.btn_login_cancle);
        if (btnLoginCancle != null) {
            btnLoginCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Image-only mode: the message and cartoon are hidden after they were set up above.
        if (ivResId != 0) {
            tvContent.setVisibility(View.GONE);
            ivContent.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != onDismissListener) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public ConfirmDialogFragment setDialogLayout(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public ConfirmDialogFragment setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogFragment setButtonText(String btnText) {
        this.btnText = btnText;
        return this;
    }

    public ConfirmDialogFragment setIvContent(int ivResId) {
        this.ivResId = ivResId;
        return this;
    }

    @Override
    public ConfirmDialogFragment setCartoonPic(int cartoonPic) {
        super.setCartoonPic(cartoonPic);
        return this;
    }

    public ConfirmDialogFragment setDialogMessage(CharSequence message) {
        this.content = message;
        return this;
    }

    public ConfirmDialogFragment setDialogMessage(CharSequence message,
                                                  boolean isCenter) {
        this.content = message;
        this.isCenter = isCenter;
        return this;
    }

    public ConfirmDialogFragment setOnComfirmClickListener(
            OnComfirmClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Called from onDismiss after the framework's own dismissal.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
