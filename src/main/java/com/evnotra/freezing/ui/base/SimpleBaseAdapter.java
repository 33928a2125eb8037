/*
 * List adapter that keeps its own copy of the rows and recycles row views with a holder that
 * caches child-view lookups. getView inflates a row only when no view is recycled, stores the
 * holder in the view's tag, and hands both to the subclass's getItemView. The add, remove and
 * replace methods change the copy and then call notifyDataSetChanged so the list redraws.
 */
package com.evnotra.freezing.ui.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据ViewHolder模式简化的BaseAdapter
 *
 * @param <T> 泛型
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;

    public SimpleBaseAdapter(Context context, List<T> data) {
        this.context = context;
        // The given list is copied, so later changes to it do not reach the adapter; a null list
        // becomes an empty one.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // A position past the end gives null instead of throwing.
        if (position >= data.size()) return null;
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // getItemResource is asked for the layout only when a new row is inflated; a recycled
            // row keeps the layout and holder it was made with.
            convertView = LayoutInflater.from(context).inflate(getItemResource(position), parent,
                    false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, viewHolder, parent);
    }

    /**
     * 获取一条要显示的View
     *
     * @param position 对应位置
     * @return 显示的View
     */
    public abstract View getItemView(int position, View convertView, ViewHolder holder,
                                     ViewGroup parent);

    public abstract int getItemResource(int position);

    /**
     * 添加一个泛型元素
     *
     * @param element 泛型元素
     */
    public void add(T element) {
        data.add(element);
        notifyDataSetChanged();
    }

    /**
     * 添加多个泛型元素
     *
     * @param elements 泛型元素列表
     */
    public void addAll(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    /**
     * 删除一个泛型元素
     *
     * @param element 泛型元素
     */
    public void remove(T element) {
        data.remove(element);
        notifyDataSetChanged();
    }

    /**
     * 删除一个泛型元素
     *
     * @param pos 元素Pos
     */
    public void remove(int pos) {
        // This removes by index, unlike remove(T), which removes the first equal element.
        data.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * 清空所有数据
     */
    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * 替换所有的泛型元素
     *
     * @param elements 泛型元素列表
     */
    public void replaceAll(List<T> elements) {
        // The list is cleared in place rather than replaced, so the copy made in the constructor
        // stays the one in use.
        data.clear();
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private View root;
        /**
         * Keyed by view id, so each id is looked up in the row once and then served from the
         * cache.
         */
        private SparseArray<View> views;

        public ViewHolder(View root) {
            this.views = new SparseArray<>();
            this.root = root;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = root.findViewById(viewId);
                // A missing id stores null, so the next call looks it up in the row again.
                views.put(viewId, view);
            }
            return (V) view;
        }
    }
}
