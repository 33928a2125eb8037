/*
 * Lists report reasons, one string per row, binding each into the CheckedTextView of the reason
 * layout. Only the text is set here; the checked state of a row is not touched.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.widget.CheckedTextView;

import com.evnotra.freezing.R;

import java.util.Arrays;

/**
 * 举报帖子理由选择列表
 */
public class ReportAdapter extends BaseViewHolderAdapter<String> {

    public ReportAdapter(Activity context, String[] data) {
        super(context);
        // Arrays.asList wraps the array in a fixed-size list backed by it, so later writes to the
        // array show in the list.
        setData(Arrays.asList(data), true);
    }

    @Override
    protected void handleItem(int viewType, int pos, String item, ViewHolder holder, boolean isReusedView) {
        CheckedTextView textView = holder.findView(R.id.ctv_reason, CheckedTextView.class);
        textView.setText(item);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.l_report_post_item;
    }

}
