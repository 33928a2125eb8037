/*
 * Builds a dialog with a title, a text or image body and one or two buttons, set up through
 * chained setters before it is shown. Each setter only stores a value in a field; initUI reads all
 * of them once, when onCreateView inflates the layout, so setters called after that have no effect
 * on the shown view. Text can come from a string or a resource id, and a nonzero id wins. Either
 * button dismisses the dialog and then reports to the listener which side was pressed.
 */
package com.evnotra.freezing.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.PicUtils;
import com.evnotra.freezing.util.KeyboardUtil;

/**
 * 只有两个按钮的公用对话框
 */
public class CommonDialogFragment extends CartoonStyledDialogFragment {
    /**
     * Optional; with no listener set, the buttons only dismiss the dialog.
     */
    private onDialogButtonClickListener clickListener;
    private String title = "";
    private String leftButtonText = "取消", rightButtonText = "确定";
    private String dialogImgUrl = "";

    /**
     * A CharSequence rather than a String so that styled text keeps its spans.
     */
    private CharSequence message = "";

    // 使用资源文件的id，若不为0则优先使用资源文件
    private int titleRes = 0;
    /**
     * Each text has a String and a resource-id pair; the setters keep only one of them set, and
     * getText prefers the id when it is nonzero.
     */
    private int messageRes = 0;

    // 左右按钮的文字
    private int leftButtonTextRes = 0;
    private int rightButtonTextRes = 0;

    // 左右文字的颜色
    private int leftTextColor, rightTextColor, titleTextColor;
    /**
     * A direct color and a color resource per text; when the resource is nonzero it wins over the
     * direct value.
     */
    private int leftTextColorRes, rightTextColorRes, titleTextColorRes;

    // 内容区域相对漫画图片的上移距离(dp)
    private int margin = 0;

    /**
     * These flags say whether any color setter was called; without them the layout's own text
     * colors are kept.
     */
    private boolean hasLeftTextColorSeted = false;
    private boolean hasRightTextColorSeted = false;
    private boolean hasTitleTextColorSeted = false;

    // 设置内容区域显示为ImageView
    private boolean showImgContent = false;
    /**
     * Zero means no picture is set, and the image view keeps whatever the layout gives it.
     */
    private int imgContentResId;

    // 是否使用头部漫画图片效果
    private boolean hasCartoonSeted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_common, container, false);
        initUI(inflater.getContext(), root);
        return root;
    }

    /**
     * 设置标题，默认为空，可以不显示
     * 一旦设置，强制使用文字
     *
     * @param title 标题内容
     */
    public CommonDialogFragment setTitle(String title) {
        this.title = title;
        // Clearing the resource id is needed because getText would otherwise still pick the
        // resource over this text.
        this.titleRes = 0;
        return this;
    }

    /**
     * 设置标题文字资源，会覆盖之前设置的文字
     *
     * @param titleRes 资源文件的Id
     */
    public CommonDialogFragment setTitle(int titleRes) {
        this.titleRes = titleRes;
        // The string is cleared for symmetry; getText would already prefer the nonzero id.
        this.title = "";
        return this;
    }

    /**
     * 标题名称显示颜色
     *
     * @param titleTextColor 颜色
     */
    public CommonDialogFragment setTitleTextColor(int titleTextColor) {
        // Either color setter sets the same flag, so initUI will always apply a color once one has
        // been called.
        hasTitleTextColorSeted = true;
        this.titleTextColor = titleTextColor;
        return this;
    }

    /**
     * 标题名称显示颜色
     *
     * @param titleTextColorRes COLOR资源id
     */
    public CommonDialogFragment setTitleTextColorRes(int titleTextColorRes) {
        hasTitleTextColorSeted = true;
        this.titleTextColorRes = titleTextColorRes;
        return this;
    }

    /**
     * 设置内容，可以使用文字内容，也可以使用富文本
     * 一旦设置，强制使用文字内容
     *
     * @param message 文本内容
     */
    public CommonDialogFragment setMessage(CharSequence message) {
        // Clearing messageRes makes the text win; otherwise a resource set earlier would still be
        // shown.
        this.messageRes = 0;
        this.message = message;
        return this;
    }

    /**
     * 设置内容显示文字
     */
    public CommonDialogFragment setMessage(int messageRes) {
        this.messageRes = messageRes;
        this.message = "";
        return this;
    }

    /**
     * 设置左按钮的文字（一般作为取消）
     *
     * @param leftButtonText 左按钮文字
     */
    public CommonDialogFragment setLeftButtonText(String leftButtonText) {
        this.leftButtonTextRes = 0;
        // An empty string here hides the left button, since initUI hides it when the resolved text
        // is empty.
        this.leftButtonText = leftButtonText;
        return this;
    }

    public CommonDialogFragment setLeftButtonText(int leftButtonTextRes) {
        this.leftButtonTextRes = leftButtonTextRes;
        this.leftButtonText = "";
        return this;
    }

    /**
     * 设置右按钮的文字（一般用来确定可）
     *
     * @param rightButtonText 右按钮文字
     */
    public CommonDialogFragment setRightButtonText(String rightButtonText) {
        this.rightButtonTextRes = 0;
        this.rightButtonText = rightButtonText;
        return this;
    }

    /**
     * 确定按钮颜色
     *
     * @param rightTextColor 颜色
     */
    public CommonDialogFragment setRightTextColor(int rightTextColor) {
        hasRightTextColorSeted = true;
        this.rightTextColor = rightTextColor;
        return this;
    }

    /**
     * 确定按钮颜色
     *
     * @param rightTextColorRes COLOR资源id
     */
    public CommonDialogFragment setRightTextColorRes(int rightTextColorRes) {
        hasRightTextColorSeted = true;
        this.rightTextColorRes = rightTextColorRes;
        return this;
    }

    /**
     * 取消按钮颜色
     *
     * @param leftTextColor 颜色int
     */
    public CommonDialogFragment setLeftTextColor(int leftTextColor) {
        hasLeftTextColorSeted = true;
        this.leftTextColor = leftTextColor;
        return this;
    }

    /**
     * 取消按钮颜色
     *
     * @param leftTextColorRes COLOR资源id
     */
    public CommonDialogFragment setLeftTextColorRes(int leftTextColorRes) {
        hasLeftTextColorSeted = true;
        this.leftTextColorRes = leftTextColorRes;
        return this;
    }

    /**
     * 设置是否显示内容为一个imgview
     *
     * @param showImgContent true显示
     */
    public CommonDialogFragment isShowImgContent(boolean showImgContent) {
        // When true, the text message is not shown at all, even if one was set.
        this.showImgContent = showImgContent;
        return this;
    }

    /**
     * 设置显示imgView时的图片
     *
     * @param imgContentResId 资源id
     */
    public CommonDialogFragment setImgContent(int imgContentResId) {
        this.imgContentResId = imgContentResId;
        return this;
    }

    /**
     * Resolves a text from either source; for example textRes 0 and text "OK" gives "OK", while
     * any nonzero textRes gives that string resource.
     */
    private CharSequence getText(Context context, CharSequence text, int textRes) {
        if (textRes != 0) {
            return context.getString(textRes);
        } else {
            return text;
        }
    }

    /**
     * 设置显示box内的图片
     *
     * @param dialogImg 显示图片的地址，若没有，仅显示漫画图片
     */
    public CommonDialogFragment setDialogImg(String dialogImg) {
        // A null or empty argument leaves any earlier URL in place; other values are turned into a
        // full URL by PicUtils.getPicUrl.
        if (!TextUtils.isEmpty(dialogImg)) {
            this.dialogImgUrl = PicUtils.getPicUrl(dialogImg);
        }
        return this;
    }

    /**
     * Applies every stored setting to the inflated views; it runs once, from onCreateView.
     */
    private void initUI(Context context, View root) {
        // 设置标题
        TextView tvTitle = root.findViewById(R.id.tv_title);
        tvTitle.setText(getText(context, title, titleRes));
        if (hasTitleTextColorSeted)
            tvTitle.setTextColor(titleTextColorRes == 0 ? titleTextColor :
                    getResources().getColor(titleTextColorRes)); // 修改字体颜色
        // The title is hidden only after resolving, so a title resource that resolves to an empty
        // string hides it too, and the spacer view v_white takes its place.
        if (tvTitle.getText().length() == 0) {
            tvTitle.setVisibility(View.GONE);
            root.findViewById(R.id.v_white).setVisibility(View.VISIBLE);
        }

        // 漫画形象
        ImageView ivDialog = root.findViewById(R.id.dialog_pic);
        // 显示卡通形象
        if (hasCartoonSeted && isNotMiMode()) {
            // The cartoon is shown only when a cartoon was asked for and isNotMiMode allows it;
            // bringToFront keeps it drawn above the content it overlaps.
            ivDialog.setImageResource(cartoonRes);
            ivDialog.bringToFront();
        } else {
            ivDialog.setVisibility(View.GONE);
        }

        // 设置上面的小图片
        ImageView ivDialogImg = root.findViewById(R.id.dialog_img);
        // The small image stays in the layout's default state unless a URL was set; it is loaded
        // at 68dp square, with the default head picture shown while loading and on failure.
        if (!TextUtils.isEmpty(dialogImgUrl)) {
            ivDialogImg.setVisibility(View.VISIBLE);
            ImageDisplayBuilder.create()
                    .setUrl(dialogImgUrl)
                    .setLoadingImage(R.drawable.head_default_woman)
                    .setFailImage(R.drawable.head_default_woman).resize(DensityUtil.dip2px(context,
                    68),
                    DensityUtil.dip2px(context, 68))
                    .display(ivDialogImg);
        }
        // The loading picture pulls the content up by 2dp and any other picture by 10dp.
        margin = cartoonRes == R.drawable.dialog_cartoon_1 ? 2 : 10;

        // 调整位置以适应漫画位置
        LinearLayout llContent = root.findViewById(R.id.main_content);
        RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        re.addRule(RelativeLayout.BELOW, R.id.dialog_pic);
        // The negative top margin moves the content up under the cartoon; for example margin 10
        // gives a top margin of minus dip2px(10).
        re.setMargins(0, -DensityUtil.dip2px(getActivity(), margin), 0, 0);
        llContent.setLayoutParams(re);

        // 对话框内容设置,或者显示文字，或者显示图片
        TextView tvContent = root.findViewById(R.id.tv_content);
        ImageView ivContent = root.findViewById(R.id.iv_content);
        if (showImgContent) {
            ivContent.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
            // A zero id leaves the image view as the layout defines it.
            if (imgContentResId != 0) {
                ivContent.setImageResource(imgContentResId);
            }
        } else {
            ivContent.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(getText(context, message, messageRes));
        }

        // 设置右边按钮
        TextView tvRight = root.findViewById(R.id.tv_right);
        if (hasRightTextColorSeted)
            tvRight.setTextColor(rightTextColorRes == 0 ? rightTextColor :
                    getResources().getColor(rightTextColorRes)); // 修改字体颜色
        tvRight.setText(getText(context, rightButtonText, rightButtonTextRes));
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees an
                // already dismissed dialog; false marks the right button.
                dismiss();
                if (clickListener != null) {
                    clickListener.onButtonClick(CommonDialogFragment.this, false);
                }
            }
        });

        // 设置左边按钮
        TextView tvLeft = root.findViewById(R.id.tv_left);
        if (hasLeftTextColorSeted)
            tvLeft.setTextColor(leftTextColorRes == 0 ? leftTextColor :
                    getResources().getColor(leftTextColorRes)); // 修改字体颜色
        CharSequence negative = getText(context, leftButtonText, leftButtonTextRes);
        // With no left text, the left button is hidden and the right one gets the middle
        // background so it looks centered.
        if (TextUtils.isEmpty(negative)) {
            // 左边的不显示，右边变成居中的效果
            tvLeft.setVisibility(View.GONE);
            tvRight.setBackgroundResource(R.drawable.login_button_middle);
        } else {
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setBackgroundResource(R.drawable.login_button_right);
        }
        tvLeft.setText(negative);
        tvLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    // true marks the left button, matching the listener's isLeftBtn parameter.
                    clickListener.onButtonClick(CommonDialogFragment.this, true);
                }
            }
        });
    }

    /**
     * Returns false only when both checks match: the OS version string contains "4.4.4" and the
     * manufacturer string contains any of the four markers; in every other case the cartoon may be
     * shown.
     */
    private boolean isNotMiMode() {
        boolean isKK444 = KeyboardUtil.getOsVersion().contains("4.4.4");
        String manufacturer = KeyboardUtil.getManufacturer();
        boolean isMiPhone = manufacturer.contains("MI") ||
                manufacturer.contains("HM") ||
                manufacturer.contains("小米") ||
                manufacturer.contains("红米");
        return !isMiPhone || !isKK444;
    }

    public void setOnDialogButtonClickListener(onDialogButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置默认显示的漫画图片
     *
     * @param type 默认使用的图类型 0:loading, 1:warning
     */
    @Override
    public CommonDialogFragment setCartoonPic(int type) {
        // Requesting a picture also turns the cartoon on; a later setCartoon(false) can still turn
        // it off.
        this.hasCartoonSeted = true;
        super.setCartoonPic(type);
        return this;
    }

    /**
     * 加载在公用CartoonStyle的头部是否要加入漫画小人
     *
     * @param hasCartoonSeted 是否加入漫画图片
     */
    public CommonDialogFragment setCartoon(boolean hasCartoonSeted) {
        // Turning this on without setCartoonPic shows the default loading picture.
        this.hasCartoonSeted = hasCartoonSeted;
        return this;
    }

    public interface onDialogButtonClickListener {
        /**
         * @param isLeftBtn true:取消; false:确定 (默认左边取消，右边确认)
         */
        void onButtonClick(CommonDialogFragment dialog, boolean isLeftBtn);
    }
}
