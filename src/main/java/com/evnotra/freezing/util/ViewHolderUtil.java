package com.evnotra.freezing.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子视图缓存：第一次查找后存在convertView的tag中，之后直接取
 */
public final class ViewHolderUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
