/*
 * Base fragment that inflates the subclass's layout and binds ButterKnife fields to it. The
 * lifecycle order matters: context is set in onAttach before onCreateView, onCreateView creates
 * the binding, and onDestroyView releases it. A subclass must not use bound views after
 * onDestroyView, because the fragment can outlive its view.
 */
package com.evnotra.freezing.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment基类：加载子类给出的布局并绑定ButterKnife
 */
public abstract class SimpleBaseFragment extends Fragment {

    /**
     * 所在的Activity，onAttach时设置，子类在onViewCreated中即可使用
     */
    protected Context context;

    /**
     * Holds the binding from the latest onCreateView; onDestroyView expects it to be set.
     */
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept after onDetach as well, since nothing here clears it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResource(), container, false);
        // Binds this fragment's annotated fields to views in the new layout. Each new view gets a
        // new binding.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 解绑后子类的视图字段为null
        unbinder.unbind();
    }

    /**
     * 子类的布局资源id
     */
    protected abstract int getLayoutResource();
}
