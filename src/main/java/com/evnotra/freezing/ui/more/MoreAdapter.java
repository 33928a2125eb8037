/*
 * Binds setting entries to list rows. Each row's icon is loaded from the entry's icon address and
 * its label is the entry's name. A tap logs an analytics event and opens the entry's URL through
 * CommonActivity.
 */
package com.evnotra.freezing.ui.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.Config.DataEntity.SettingEntity;
import com.evnotra.freezing.ui.base.SimpleBaseAdapter;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.util.AnalyticsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MoreAdapter extends SimpleBaseAdapter<SettingEntity>{

	public MoreAdapter(Context context, List<SettingEntity> data) {
		super(context, data);
	}

	@Override
	public View getItemView(final int position, View convertView,
			ViewHolder holder, ViewGroup parent) {
		
		ImageView iv = (ImageView) holder.findView(R.id.iv);
		TextView tv = (TextView) holder.findView(R.id.tv);
		
		ImageLoader.getInstance().displayImage(data.get(position).getIcon(), iv);
		tv.setText(data.get(position).getName());
		
		// The listener is set on every bind, so a recycled row never keeps the click target of its
		// earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event label joins the position and the name: position 2 with name Help gives
				// 入口21-Help.
				AnalyticsHelper.onEventMore("入口"+position+"1-"+data.get(position).getName());
				CommonActivity.startUrl(context, data.get(position).getUrl());
			}
		});
		
		return convertView;
	}

	@Override
	public int getItemResource(int position) {
		return R.layout.adapter_more;
	}

}
