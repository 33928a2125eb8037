/*
 * Holds an optional list of items for a list view and builds on BaseAdapter: a null list counts as
 * empty in getCount and getItem, and item ids are simply positions. The data methods change the
 * held list but never call notifyDataSetChanged, so callers must do that after each change.
 */
package com.evnotra.freezing.ui.bbs;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbsAdapter<T> extends BaseAdapter {
	protected List<T> mDataSet = null;
	protected LayoutInflater mInflater = null;
	protected IViewCreator<T> mIViewCreator = null;
	
	public AbsAdapter(LayoutInflater inflater, IViewCreator<T> viewCreater) {
		mInflater = inflater;
		mIViewCreator = viewCreater;
	}

	@Override
	public int getCount() {
		if(mDataSet == null){
			return 0;
		}
		return mDataSet.size();
	}

	@Override
	public Object getItem(int i) {
		if(mDataSet == null){
			return null;
		}
		return mDataSet.get(i);
	}
	public List<T> getDataSet() {
		return mDataSet;
	}
	// 追加list序列到最后
	public void addData(List<T> dataSet){
		if(dataSet == null
				|| dataSet.size() == 0){
			return;
		}
		// With no list held yet, the given list itself becomes the data set, so later appends and
		// removals act on that caller's list.
		if(mDataSet == null){
			updateData(dataSet);
			 return;
		}
		mDataSet.addAll(dataSet);
	}
	
	// 更新数据序列
	public void updateData(List<T> dataSet) {
		mDataSet = dataSet;
	}
	
	//删除某个位置
	public void removeData(int position) {
		if(mDataSet != null){
			mDataSet.remove(position);
		}
	}
	
	// 清空
	public void clearData() {
		if(mDataSet != null){
			mDataSet.clear();
		}
	}
	
	// 获取最后一个
	public T getLastData(){
		if(mDataSet != null && mDataSet.size() != 0){
			return mDataSet.get(mDataSet.size()-1);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

}
