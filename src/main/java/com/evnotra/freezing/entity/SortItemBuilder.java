/*
 * Supplies list rows for PostSort items to BaseViewCreator. onCreateView inflates the row layout,
 * and onUpdateView fills its name and value text views. The value text is one colour for the first
 * row and another for the rest, and it shows a placeholder prompt when the item has no value.
 */
package com.evnotra.freezing.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.bbs.BaseViewCreator;
import com.evnotra.freezing.util.ViewUtil;

public class SortItemBuilder extends BaseViewCreator<PostSort> {

	private Context mContext =null;
	private Drawable mDrawable =null;
	
	public SortItemBuilder(Context context) {
		this.mContext = context;
		
		mDrawable = ContextCompat.getDrawable(mContext, R.drawable.rate_icon_next2);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, int position, PostSort data) {
		// Inflating with a null parent means the root's XML layout params are not applied until
		// the list attaches the view.
		return inflater.inflate(R.layout.community_layout_sort_item, null);
	}

	@Override
	public void onUpdateView(View convertView, int position, PostSort data) {
		TextView tv_name = ViewUtil.findView(convertView, R.id.sort_name_txt);
		TextView tv_value = ViewUtil.findView(convertView, R.id.sort_name_value);
		tv_name.setText(data.title);
		// Position 0 gets color_gary and every other position gets community_c5.
		tv_value.setTextColor(position==0?mContext.getResources().getColor(R.color.color_gary):mContext.getResources().getColor(R.color.community_c5));
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		// TextUtils.isEmpty treats null and "" alike, so both show the placeholder prompt.
		tv_value.setText(TextUtils.isEmpty(data.value) ? "请输入 " : data.value);
	}

}
