/*
 * Renders a board list that mixes group headers with selectable sub-boards and tracks one chosen
 * row. Rows with gid 0 use the header layout and show only the name. Every other row uses the
 * post-type item layout and gets a tinted title and an arrow when its position equals
 * chosenPosition. setChosenType moves the choice and redraws, and getChosenBoardId and
 * getChosenBoardName read the row at that position, falling back to -1 and an empty string when
 * getItem yields null.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.CommunityStructure;
import com.evnotra.freezing.ui.base.AbsListAdapter;
import com.evnotra.freezing.util.ViewUtil;

import java.util.List;

public class ChooseBoardAdapter extends AbsListAdapter<CommunityStructure> {

    /**
     * Index into the adapter's data, not a board id. It starts at 0 even though row 0 may be a
     * header row, and nothing here checks its range.
     */
    private int chosenPosition = 0;

    public final static int BIG_BOARD = 0;
    public final static int SUB_BOARD = 1;

    public ChooseBoardAdapter(Context context, List<CommunityStructure> dataList) {
        super(context, dataList);
    }

    public void setChosenType(int position) {
        chosenPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts mean ListView keeps separate recycle pools, so a header row's view is never
        // handed to getSubBoardView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(listData.get(position).gid == 0) {
            return BIG_BOARD;
        } else {
            return SUB_BOARD;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunityStructure bsf = listData.get(position);
        int viewType = getItemViewType(position);
        if(viewType == BIG_BOARD) {
            convertView = getBigBoardView(position, convertView, bsf);
        } else if(viewType == SUB_BOARD) {
            convertView = getSubBoardView(position, convertView, bsf);
        }
        return convertView;
    }

    private View getBigBoardView(int position, View convertView, CommunityStructure bsf) {
    	ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.big_board_list_item, null);
            vh = new ViewHolder();
            vh.title = (TextView) ViewUtil.findView(convertView, R.id.tv_title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.title.setText(bsf.fname);
        return convertView;
    }

    private View getSubBoardView(int position, View convertView, CommunityStructure bsf) {
        ViewHolder vh;
        // The highlight is decided on each bind, so a recycled view must have its color and
        // drawable reset for unchosen rows too, which the next lines do.
        boolean chosen = position == chosenPosition;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_type_list_item, null);
            vh = new ViewHolder();
            vh.title = (TextView) ViewUtil.findView(convertView, R.id.tv_title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.title.setTextColor(Color.parseColor(chosen ? "#FF668C" : "#666666"));
        vh.title.setText(bsf.fname);
        int drawableRight = chosen ? R.drawable.common_promptarrow_pink_left : 0;
        // A resource id of 0 clears the right drawable, which removes an arrow left in this
        // recycled view by a previously chosen row.
        vh.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
        return convertView;
    }

    static class ViewHolder {
        TextView title;
    }

    public int getChosenBoardId() {
        CommunityStructure item = getItem(chosenPosition);
        if(item != null) {
            return item.fid;
        }
        return -1;
    }

    public String getChosenBoardName() {
        CommunityStructure item = getItem(chosenPosition);
        if(item != null) {
            return item.fname;
        }
        return "";
    }
}
