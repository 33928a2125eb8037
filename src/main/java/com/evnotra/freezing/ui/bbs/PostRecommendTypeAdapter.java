/*
 * Single-choice list of recommend types: the row at chosenPosition is drawn pink with a radio icon
 * on its right, other rows gray with no icon. ViewHolder caches the title view on each row's tag
 * so recycled rows skip the lookup. setChosenType moves the mark and redraws the list;
 * getChosenPostType reads the marked item back.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PostRecommendType;
import com.evnotra.freezing.ui.base.AbsListAdapter;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.ViewUtil;

import java.util.List;

//话题选择适配器 
public class PostRecommendTypeAdapter extends AbsListAdapter<PostRecommendType.Item> {
    /**
     * Starts at 0, so the first row is marked before any choice is made; a negative value marks no
     * row.
     */
    private int chosenPosition = 0;

    public PostRecommendTypeAdapter(Context context, List<PostRecommendType.Item> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean checked = position == chosenPosition;

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_type_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) ViewUtil.findView(convertView, R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setTextColor(Color.parseColor(checked ? "#FF668C" : "#666666"));
        // Each row reads as f_name, a dash, then type_name.
        holder.titleView.setText(listData.get(position).f_name + "-" + listData.get(position).type_name);
        holder.titleView.setPadding(0, 0, DensityUtil.dip2px(context, 8.0f), 0);
        // Passing 0 in the unchecked case clears an icon left over on a recycled row.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? R.drawable.common_icon_radio_on : 0, 0);
        return convertView;
    }

    public void setChosenType(int chosenPosition) {
        this.chosenPosition = chosenPosition;
        // notifyDataSetChanged redraws the visible rows, so the old mark is cleared and the new
        // one drawn.
        notifyDataSetChanged();
    }

    public PostRecommendType.Item getChosenPostType() {
        // A negative position returns null; any other position is passed to getItem.
        return chosenPosition >= 0 ? getItem(chosenPosition) : null;
    }

    static class ViewHolder {
        TextView titleView;
    }
}
