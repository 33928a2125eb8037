/*
 * Declares how a list gets views for its items: create a view for an item, refill it with new
 * data, and release it.
 */
package com.evnotra.freezing.ui.bbs;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 描述：创建准备给列表显示的view的统一接口
 */
@Deprecated public interface IViewCreator<T> {

    public View onCreateView(LayoutInflater inflater, int position,T data);

    public void onReleaseView(View view, T data);

    public void onUpdateView(View view, int position,T data);

}
