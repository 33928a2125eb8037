/*
 * Adapts a list to a ViewPager and hands each page's view to an IViewCreator. instantiateItem has
 * the creator build and then fill the view for that position, adds it to the container and returns
 * the view itself as the page key, which is why isViewFromObject compares by identity. destroyItem
 * removes that view and passes it back to the creator for release. setData only swaps the list; it
 * does not call notifyDataSetChanged.
 */
package com.evnotra.freezing.ui.bbs;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ListPagerAdapter<T> extends PagerAdapter {
    protected List<T> dataList = null;
    protected LayoutInflater inflater = null;
    protected IViewCreator<T> viewCreator = null;

    public ListPagerAdapter(LayoutInflater inflater, IViewCreator<T> viewCreator) {
        this.inflater = inflater;
        this.viewCreator = viewCreator;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so no page is instantiated before setData.
        if (null == dataList) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setData(List<T> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Clamps the position in case the list shrank. For example, destroying page 5 of a list
        // now holding 3 items releases item 2; an empty or null list releases the view with no item.
        position = Math.max(0, Math.min(position, getCount() - 1));
        viewCreator.onReleaseView(view, getCount() == 0 ? null : dataList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Needs a non-null list that holds position; onCreateView must run before onUpdateView,
        // which fills the view it returned.
        View view = viewCreator.onCreateView(inflater, position, dataList.get(position));
        viewCreator.onUpdateView(view, position, dataList.get(position));
        container.addView(view);
        return view;
    }

}
