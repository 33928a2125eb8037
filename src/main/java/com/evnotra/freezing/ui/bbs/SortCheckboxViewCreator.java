/*
 * Draws each PoSortChoice as a checkbox row labeled with its v. The checked state lives not in the
 * views but in the SparseBooleanArray given to the constructor, keyed by row position. That way it
 * survives view recycling, and the caller that owns the array can read which rows are ticked.
 */
package com.evnotra.freezing.ui.bbs;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoSortChoice;

public class SortCheckboxViewCreator extends BaseViewCreator<PoSortChoice> {
    /**
     * Shared with the caller and written on every toggle; it must be non-null before any row is
     * bound.
     */
    private SparseBooleanArray checkedStates = null;

    public SortCheckboxViewCreator(SparseBooleanArray checkedStates) {
        this.checkedStates = checkedStates;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, int position, PoSortChoice data) {
        return createView(inflater, position, data);
    }

    @Override
    public void onUpdateView(View contentView, int position, PoSortChoice data) {
        updateView(contentView, position, data);
    }

    public View createView(LayoutInflater inflater, int position, PoSortChoice data) {
        return inflater.inflate(R.layout.layout_activity_checkbox_item, null);
    }

    public void updateView(View contentView, final int position, PoSortChoice data) {
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.activity_checkbox_name);
        checkBox.setText(data.v);
        // The listener reads the position from the tag instead of capturing it, so it reports the
        // row the view currently shows.
        checkBox.setTag(position);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Integer position = (Integer) buttonView.getTag();
                // A CheckBox with no tag is ignored. The setChecked below also fires this
                // listener, which writes back the same value.
                if (null != position) {
                    Log.d("test", "postion:" + position + ",value:" + isChecked);
                    checkedStates.put(position, isChecked);
                }
            }
        });
        // Set after the tag and listener, so a recycled row writes only to its new position. A
        // position never written reads as false, so every row starts unchecked.
        checkBox.setChecked(checkedStates.get(position));
    }

}
