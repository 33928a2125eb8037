/*
 * Base for ListView adapters that keep their items in mData and reuse row views through a
 * ViewHolder stored in each row's tag. getView inflates a row for the item's view type only when
 * no recycled view is offered. It then passes the row's holder and the item to the subclass's
 * handleItem, along with whether the row is new.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {

    /**
     * getCount and getItem read this list directly, so adapter positions are plain list indices.
     */
    protected List<T> mData = new ArrayList<>();//所有数据
    protected Context mContext;
    protected LayoutInflater mInflater;

    public BaseViewHolderAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    final public int getCount() {
        return mData.size();
    }

    @Override
    final public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    final public long getItemId(int position) {
        // The position itself is the id, so ids do not stay stable when the data changes.
        return position;
    }

    /**
     * clear=false appends. Null data with clear=true leaves an empty list, and either way the list
     * view is told to redraw.
     */
    final public void setData(List<T> data, boolean clear) {
        if (clear) {
            mData.clear();
        }
        if (data!=null)
            mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    final public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = null;

        int pos = position;
        int viewType = getItemViewType(pos);
        T itemData = getItem(pos);

        ViewHolder holder = null;
        // recycled is false for a freshly inflated row and true for a recycled one.
        boolean recycled = true;
        if (convertView == null) {
            recycled = false;
            // attachToRoot is false because the ListView adds the row itself; parent only supplies
            // layout params.
            itemView = mInflater.inflate(getItemLayoutId(viewType), parent, false);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            // A recycled view is assumed to have come from this method, so its tag is a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        handleItem(viewType, position, itemData, holder, recycled);
        return itemView;
    }

    /**
     * 返回当前item的layout id
     */
    protected abstract int getItemLayoutId(int viewType);

    /**
     * 初始化数据
     *
     * @param viewType  item 类型
     * @param pos       item的position
     * @param itemData  item数据
     * @param holder    ViewHolder
     * @param recycled  缓存保留
     */
    protected abstract void handleItem(int viewType, int pos, T itemData, ViewHolder holder, boolean recycled);

    static protected class ViewHolder {
        SparseArray<View> views = new SparseArray<>();
        private View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        /**
         * Looks each id up once and caches the result. clazz only drives type inference, so a
         * wrong type fails at the caller's assignment, not here.
         */
        public <T extends View> T findView(int viewId, Class<T> clazz) {
            View v = views.get(viewId);
            if (v == null) {
                v = convertView.findViewById(viewId);
                views.put(viewId, v);
            }
            return (T) v;
        }
    }

}
