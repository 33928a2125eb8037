/*
 * Shows post types as a single-choice list. The row at chosenPosition gets a colored title and a
 * radio icon on the right, and the other rows get gray text and no icon. getChosenTypeId returns
 * the typeid at that position, or -1 when getItem yields null.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoPostType;
import com.evnotra.freezing.ui.base.AbsListAdapter;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.ViewUtil;

import java.util.List;

public class ChoosePostTypeAdapter extends AbsListAdapter<PoPostType> {

    /**
     * Starts at 0, so the first type counts as chosen until the user taps another row.
     */
    private int chosenPosition = 0;

    public ChoosePostTypeAdapter(Context context, List<PoPostType> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean chosen = position == chosenPosition;
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_type_list_item, null);
            vh = new ViewHolder();
            vh.title = (TextView) ViewUtil.findView(convertView, R.id.tv_title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.title.setTextColor(Color.parseColor(chosen ? "#3399FF" : "#666666"));
        vh.title.setText(listData.get(position).name);
        // Right padding of 8dp, converted to pixels for the screen density, keeps the text off the
        // radio icon; it is reapplied on every bind.
        vh.title.setPadding(0,0, DensityUtil.dip2px(context, 8.0F),0);

        int drawableRight = chosen ? R.drawable.common_icon_radio_on : 0;
        // A resource id of 0 removes the icon, so a recycled view that came from the chosen row
        // loses it.
        vh.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);

        return convertView;
    }

    public void setChosenType(int position) {
        chosenPosition = position;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView title;
    }

    public int getChosenTypeId() {
        PoPostType pt = getItem(chosenPosition);
        if(pt != null) {
            return pt.typeid;
        }
        return -1;
    }
}
