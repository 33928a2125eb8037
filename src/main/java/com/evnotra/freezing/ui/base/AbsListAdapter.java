package com.evnotra.freezing.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象列表接口
 *
 * @param <T> 对应显示的数据
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so addData also changes the list the caller
     * passed in.
     */
    protected List<T> listData;
    protected LayoutInflater layoutInflater;

    protected Context context;

    public AbsListAdapter(Context context, List<T> listData) {
        this.listData = listData;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        if (listData == null)
            return 0;
        else
            return listData.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range or negative positions return null instead of throwing.
        if ((listData == null) || (position < 0) || (position >= listData.size()))
            return null;
        else
            return listData.get(position);
    }

    /**
     * 添加数据
     */
    public void addData(List<T> data, boolean clearExist) {
        // With clearExist true, the old rows are replaced; otherwise the new ones are appended at
        // the end. A null list is replaced by a new one.
        if (listData == null) listData = new ArrayList<>();
        if (clearExist) listData.clear();
        listData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
