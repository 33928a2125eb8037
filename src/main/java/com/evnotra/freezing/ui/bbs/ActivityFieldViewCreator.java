/*
 * Renders one ActivityField as a list row showing its title and a readable value. updateView turns
 * the stored myvalue into display text by form type: radio and select look up the single key among
 * the choices, checkbox splits a comma list and looks up each key, and any other type is shown as
 * stored. An empty result shows the placeholder prompt in gray; any other result is shown in blue.
 */
package com.evnotra.freezing.ui.bbs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.ActivityField;
import com.evnotra.freezing.entity.PoSortChoice;
import com.evnotra.freezing.util.ViewUtil;

import java.util.List;

public class ActivityFieldViewCreator extends BaseViewCreator<ActivityField> {

    @Override
    public View onCreateView(LayoutInflater inflater, int position, ActivityField data) {
        return createView(inflater, position, data);
    }

    @Override
    public void onUpdateView(View contentView, int position, ActivityField data) {
        updateView(contentView, position, data);
    }

    /**
     * Only inflates the row; all binding happens in updateView, which onUpdateView calls after
     * this.
     */
    public View createView(LayoutInflater inflater, int position, ActivityField data) {

        return inflater.inflate(R.layout.layout_sort_item, null);
    }

    public void updateView(View contentView, int position, ActivityField data) {

        TextView nameTextView = ViewUtil.findView(contentView, R.id.sort_name_txt);
        nameTextView.setText(data.title);


        TextView valueTxt = ViewUtil.findView(contentView, R.id.sort_name_value);
        String valueString = "";

        if (!TextUtils.isEmpty(data.myvalue)) {// 获得name
            if ("radio".equals(data.formtype) || "select".equals(data.formtype)) {
                // A key with no matching choice yields an empty string, which falls through to the
                // gray placeholder below.
                valueString = findChoiceValue(data.choices, data.myvalue);
            } else if ("checkbox".equals(data.formtype)) {
                // For example myvalue "1, 3" with choices 1→A and 3→C gives "A,C"; an unmatched
                // key leaves an empty slot, so "1,9" gives "A," and still counts as non-empty.
                valueString = joinCheckboxValues(data);
            } else {
                valueString = data.myvalue;
            }
        }

        int valueColor = R.color.gray;
        if (!TextUtils.isEmpty(valueString)) {
            valueColor = R.color.blue;
        } else {
            valueString = "请输入";
        }
        valueTxt.setTextColor(valueTxt.getResources().getColor(valueColor));
        valueTxt.setText(valueString);
    }

    private String joinCheckboxValues(ActivityField data) {
        System.out.println(data.myvalue);
        String[] values = TextUtils.split(data.myvalue, ",");
        String[] nameValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // The trim lets "1, 3" match keys stored without spaces.
            nameValues[i] = findChoiceValue(data.choices, values[i].trim());
        }
        return TextUtils.join(",", nameValues);
    }

    /**
     * Linear scan that returns the v of the first choice whose k equals value, so duplicate keys
     * resolve to the earliest one, and no match returns "".
     */
    private String findChoiceValue(List<PoSortChoice> list, String value) {
        for (PoSortChoice c : list) {
            if (value.equals(c.k)) {
                return c.v;
            }
        }
        return "";
    }
}
