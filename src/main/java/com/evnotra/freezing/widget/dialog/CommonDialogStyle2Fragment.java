/*
 * Two-button dialog whose callers chain setters before showing it; each setter only stores a value
 * in a field. When the view is created, initUI reads every field and pushes it into the inflated
 * layout. Each text is held as a string plus a resource id, and each setter clears the other half
 * so getText can pick the resource whenever it is nonzero. Both buttons dismiss the dialog and
 * then tell the listener which side was pressed. The setters do not touch views that already
 * exist, so they only take effect if called before the view is built.
 */
package com.evnotra.freezing.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.util.PicUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class CommonDialogStyle2Fragment extends CartoonStyledDialogFragment {
    private String title = "";
    private String leftButtonText = "取消";
    private String rightButtonText = "确定";
    /**
     * A value of 0 means the layout's own text color is kept, because initUI only applies a
     * nonzero color.
     */
    private int leftButtonTextColor;
    private int rightButtonTextColor;
    private onDialogButtonClickListener clickListener;
    private String dialogImgUrl = "";
    private CharSequence message = "";
    /**
     * A nonzero resource id wins over the string in getText; 0 means the string is used.
     */
    private int titleRes = 0;
    private int messageRes = 0;
    private int leftButtonTextRes = 0;
    private int rightButtonTextRes = 0;
    private String headImgUrl;
    private int defaultHeadImageResId;
    private int margin = 0;
    /**
     * Set only by setHeadImgUrl; while false, initUI leaves the head image view as the layout
     * defines it.
     */
    private boolean hasHeadImgSeted = false;
    private DialogInterface.OnDismissListener onDismissListener;
    private boolean isShowExitBtn = false;
    /**
     * Turned on by setShowPicRes, or by setDialogImg with a non-empty URL; isShowPic can also set
     * it either way.
     */
    private boolean isShowPic = false;
    private int picResId = 0;

    /**
     * 对话框监听器
     */
    public interface onDialogButtonClickListener {
        /**
         * isLeftBtn is true for the left button and false for the right one.
         */
        void onButtonClick(CommonDialogStyle2Fragment dialog, boolean isLeftBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, and initUI fills it from the
        // stored fields.
        View view = inflater.inflate(R.layout.dialog_common_style2, container, false);
        initUI(inflater.getContext(), view);
        return view;
    }

    /**
     * 设置对话内容的标题
     */
    public CommonDialogStyle2Fragment setTitle(String title) {
        // Clearing titleRes makes the string take effect; for example, setTitle(R.string.x)
        // followed by setTitle("Hi") shows "Hi".
        this.title = title;
        this.titleRes = 0;
        return this;
    }

    /**
     * 设置对话内容的标题res
     */
    public CommonDialogStyle2Fragment setTitle(int titleRes) {
        this.titleRes = titleRes;
        this.title = "";
        return this;
    }

    /**
     * 设置对话内容的说明信息
     */
    public CommonDialogStyle2Fragment setMessage(CharSequence message) {
        this.messageRes = 0;
        this.message = message;
        return this;
    }

    /**
     * 设置对话内容的说明信息
     */
    public CommonDialogStyle2Fragment setMessage(int messageRes) {
        this.messageRes = messageRes;
        this.message = "";
        return this;
    }

    /**
     * 设置对话框左边按钮上显示的文字
     */
    public CommonDialogStyle2Fragment setLeftButtonText(String buttonText) {
        this.leftButtonTextRes = 0;
        this.leftButtonText = buttonText;
        return this;
    }

    /**
     * 设置对话框左边按钮上显示的文字
     */
    public CommonDialogStyle2Fragment setLeftButtonText(int buttonText) {
        // Passing 0 leaves both the id and the string empty, so the resolved text is empty and
        // initUI hides the left button.
        this.leftButtonTextRes = buttonText;
        this.leftButtonText = "";
        return this;
    }

    /**
     * 设置对话框右边按钮上显示的文字
     */
    public CommonDialogStyle2Fragment setRightButtonText(String buttonText) {
        this.rightButtonTextRes = 0;
        this.rightButtonText = buttonText;
        return this;
    }

    /**
     * 设置对话框右边按钮上显示的文字
     */
    public CommonDialogStyle2Fragment setRightButtonText(int buttonText) {
        this.rightButtonTextRes = buttonText;
        this.rightButtonText = "";
        return this;
    }

    /**
     * The default resource is shown at once and is also used as the loading and empty image for
     * the URL request.
     */
    public CommonDialogStyle2Fragment setHeadImgUrl(String url, int defaultHeadImageResId) {
        this.headImgUrl = url;
        this.defaultHeadImageResId = defaultHeadImageResId;
        hasHeadImgSeted = true;
        return this;
    }

    public CommonDialogStyle2Fragment setLeftButtonTextColor(int color) {
        this.leftButtonTextColor = color;
        return this;
    }

    public CommonDialogStyle2Fragment setRightButtonTextColor(int color) {
        this.rightButtonTextColor = color;
        return this;
    }

    public CommonDialogStyle2Fragment setShowExitBtn(boolean isShowExitBtn) {
        this.isShowExitBtn = isShowExitBtn;
        return this;
    }

    /**
     * Resolves the pair: for example, res 0 with seq "OK" gives "OK", while a nonzero res gives
     * that string resource and ignores seq.
     */
    private CharSequence getText(Context context, CharSequence seq, int res) {
        if (res != 0) {
            return context.getString(res);
        }
        return seq;
    }

    /**
     * 设置对话框顶部图片的地址
     *
     * @param picUrl 图片地址
     */
    public CommonDialogStyle2Fragment setDialogImg(String picUrl) {
        // A null or empty URL is ignored and leaves isShowPic unchanged; otherwise the URL is
        // passed through PicUtils before it is stored.
        if (!TextUtils.isEmpty(picUrl)) {
            this.dialogImgUrl = PicUtils.getPicUrl(picUrl);
            isShowPic = true;
        }
        return this;
    }

    private void initUI(Context context, View view) {
        ImageButton ibExit = (ImageButton) view.findViewById(R.id.ib_exit);
        // A layout without the exit button is tolerated; when the button is present it is shown
        // only if setShowExitBtn(true) was called.
        if (null != ibExit) {
            if (isShowExitBtn) {
                ibExit.setVisibility(View.VISIBLE);
                ibExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                ibExit.setVisibility(View.GONE);
            }
        }
        // 设置标题
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getText(context, title, titleRes));
        // The title view is hidden when the resolved text is empty, for example when no title
        // setter was called.
        if (tvTitle.getText().length() == 0) {
            tvTitle.setVisibility(View.GONE);
        }

        RoundedImageView ivDialogImg = (RoundedImageView) view.findViewById(R.id.dialog_pic);
        if (isShowPic) {
            ivDialogImg.setVisibility(View.VISIBLE);
            // The resource is set first as a placeholder, and the URL image, if any, is then
            // loaded over it.
            ivDialogImg.setImageResource(picResId);
            if (!TextUtils.isEmpty(dialogImgUrl)) ImageDisplayBuilder.create().setUrl(dialogImgUrl).display(ivDialogImg);
        } else {
            ivDialogImg.setVisibility(View.GONE);
        }
        // 设置头像
        ImageView ivHead = (ImageView) view.findViewById(R.id.civ_head);
        // Without setHeadImgUrl, the view's visibility and image are left untouched.
        if (hasHeadImgSeted) {
            ivHead.setImageResource(defaultHeadImageResId);
            ivHead.setVisibility(View.VISIBLE);
            ImageDisplayBuilder.create().setUrl(headImgUrl).setEmptyImage(defaultHeadImageResId).setLoadingImage(defaultHeadImageResId).display(ivHead);
        }

        // 设置消息
        TextView mmessageTextView = (TextView) view.findViewById(R.id.tv_content);
        // The message view may be absent from the layout, in which case the message is skipped.
        if (mmessageTextView != null) {
            mmessageTextView.setText(getText(context, message, messageRes));
        }
        // 设置右边按钮
        TextView bRight = (TextView) view.findViewById(R.id.tv_right);
        if (rightButtonTextColor != 0) {
            bRight.setTextColor(rightButtonTextColor);
        }
        bRight.setText(getText(context, rightButtonText, rightButtonTextRes));
        bRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and it is passed to the
                // listener so a shared listener can tell which dialog fired.
                dismiss();
                if (clickListener != null) {
                    clickListener.onButtonClick(CommonDialogStyle2Fragment.this, false);
                }
            }
        });
        // 设置左边按钮
        TextView bLeft = (TextView) view.findViewById(R.id.tv_left);
        if (leftButtonTextColor != 0) {
            bLeft.setTextColor(leftButtonTextColor);
        }
        CharSequence leftText = getText(context, leftButtonText, leftButtonTextRes);
        // An empty left label, from "" or resource 0, hides the left button and gives the right
        // button the middle background; otherwise the right button gets the right-side background.
        if (TextUtils.isEmpty(leftText)) {
            bLeft.setVisibility(View.GONE);
            bRight.setBackgroundResource(R.drawable.confirm_button_middle);
        } else {
            bLeft.setVisibility(View.VISIBLE);
            bRight.setBackgroundResource(R.drawable.confirm_button_right);
        }
        bLeft.setText(leftText);
        bLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onButtonClick(CommonDialogStyle2Fragment.this, true);
                }
            }
        });
    }

    /**
     * 设置监听器
     */
    public void setOnDialogButtonClickListener(onDialogButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Turns the picture on and sets the resource that initUI shows before any URL image loads.
     */
    public CommonDialogStyle2Fragment setShowPicRes(int res) {
        isShowPic = true;
        this.picResId = res;
        return this;
    }

    /**
     * Passing false hides the picture even after setDialogImg or setShowPicRes turned it on.
     */
    public CommonDialogStyle2Fragment isShowPic(boolean isShow) {
        this.isShowPic = isShow;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismissal runs first, then the optional listener receives the same
        // dialog.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

}
