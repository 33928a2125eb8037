/*
 * Base list adapter that keeps its own copy of the items and leaves layout choice and binding to
 * subclasses. getView builds a row only when no recycled view is given, either from getItemView or
 * by inflating getItemResource for the row's view type, and stores a ViewHolder as the view's tag.
 * It then calls onBindHolder on every pass. Each mutator changes the list and then calls
 * notifyDataSetChanged so the list view redraws.
 */
package com.evnotra.lib.utilandview.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description base BaseAdapter
 */

public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    /**
     * Filled by copying the caller's list in the constructor, so later changes to that list do not
     * show here, while getData hands out this list itself.
     */
    protected ArrayList<T> data;
    protected Context context;

    public SimpleBaseAdapter(Context context, @Nullable List<T> list) {
        this.context = context;
        data = new ArrayList<>();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            // A non-null view from the subclass hook takes precedence over getItemResource;
            // inflating with attachToRoot false leaves attaching the row to the list.
            if (getItemView(parent, viewType) != null) {
                convertView = getItemView(parent, viewType);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(getItemResource(viewType), parent, false);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows already carry the holder set when they were first built, so this cast
            // relies on every row passing through the branch above.
            holder = (ViewHolder) convertView.getTag();
        }

        onBindHolder(holder, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end give null instead of an exception.
        if (position >= data.size()) {
            return null;
        } else {
            return data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    public void addAll(List<T> list) {
        addAll(list, false);
    }

    /**
     * With update true the list is replaced rather than appended to, e.g. 3 items plus a list of 2
     * gives 2 items, not 5.
     */
    public void addAll(List<T> list, boolean update) {
        if (update) {
            data.clear();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void add(T t) {
        data.add(t);
        notifyDataSetChanged();
    }

    public void remove(T t) {
        data.remove(t);
        notifyDataSetChanged();
    }

    public void remove(int pos) {
        data.remove(pos);
        notifyDataSetChanged();
    }

    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return data;
    }

    public abstract int getItemResource(int viewType);

    protected View getItemView(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Called for every row on every getView, whether the view is new or recycled, so it must set
     * every part of the row it shows.
     */
    protected abstract void onBindHolder(@NonNull ViewHolder holder, int position);


    public static class ViewHolder {
        public View itemView;
        private SparseArray<View> views;

        public ViewHolder(View itemView) {
            this.views = new SparseArray<>();
            this.itemView = itemView;
        }
    }

}
