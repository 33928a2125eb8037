/*
 * Builds one list row for a PoSortChoice. onCreateView inflates the sort radio item layout, and
 * onUpdateView writes the choice's v field into that row's name text view, so a view must come
 * from creation before it is updated.
 */
package com.evnotra.freezing.ui.bbs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoSortChoice;

public class SortChoiceViewCreator extends BaseViewCreator<PoSortChoice>
{


	@Override
	public View onCreateView(LayoutInflater inflater, int position, PoSortChoice data) {
		return createSortItemView(inflater, position, data);
	}

	@Override
	public void onUpdateView(View view, int position, PoSortChoice data) {
		bindSortItemView(view, position, data);
	}

	public View createSortItemView(LayoutInflater inflater, int position, PoSortChoice data) {
		// Inflated with no parent view, so the layout_ attributes on the layout's root element are
		// not applied until a parent attaches the view.
		return  inflater.inflate(R.layout.layout_sort_radio_item, null);
	}

	public void bindSortItemView(View view, int position, PoSortChoice data) {
		TextView title = (TextView) view.findViewById(R.id.sort_radio_name);
		title.setText(data.v);
	}
}
