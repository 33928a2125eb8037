/*
 * Builds each row through an IViewCreator. onCreateView runs only when ListView offers no recycled
 * view, while onUpdateView runs on every bind, so the creator must set all position-dependent
 * content in onUpdateView.
 */
package com.evnotra.freezing.ui.bbs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 经简化的基础Adapter
 *
 * @param <T> 指定数据集合的泛型
 */
@Deprecated
public class CommonAdapter<T> extends AbsAdapter<T> {

    public CommonAdapter(LayoutInflater inflater,
                         IViewCreator<T> iViewCreator) {
        super(inflater, iViewCreator);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mIViewCreator.onCreateView(this.mInflater, position, this.mDataSet.get(position));
        }
        this.mIViewCreator.onUpdateView(convertView, position, this.mDataSet.get(position));
        return convertView;
    }
}
