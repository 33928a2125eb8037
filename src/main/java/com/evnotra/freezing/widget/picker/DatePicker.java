/*
 * Three NumberPicker columns for year, month (1 to 12) and day, kept consistent by recomputing the
 * day maximum whenever the year or month changes. setCalendar, setYearRange and the pickers'
 * change listener all go through updateDayRange, which asks Calendar for the length of the chosen
 * month. The getters read the pickers directly.
 */
package com.evnotra.freezing.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年、月、日三列滚轮的日期选择器。月份对外是0开始（与Calendar一致），
 * 日的范围随年月变化，日这一列可以隐藏
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private static final int DEFAULT_MIN_YEAR = 1900;
    private static final int DEFAULT_MAX_YEAR = 2100;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context, DEFAULT_MIN_YEAR, DEFAULT_MAX_YEAR);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
        setCalendar(Calendar.getInstance());
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the pickers' inner text fields from taking focus, so values change by scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        // Zero width with weight 1 splits the row into three equal columns.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setDayPickerVisibility(int visibility) {
        dayPicker.setVisibility(visibility);
    }

    public void setCalendar(Calendar calendar) {
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range is set before the day value, so the 29th fits only in a month that has
        // one; setValue does not fire the change listener, so the update is called here.
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置可选的年范围，当前年超出范围时落到最近的边界
     */
    public void setYearRange(int maxYear, int minYear) {
        // Note the argument order: maximum first, then minimum.
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        updateDayRange();
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /**
     * @return 月份，0开始
     */
    public int getMonth() {
        return monthPicker.getValue() - 1;
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A day change needs no update; a year or month change may shrink the range, and the
        // picker then clamps the day, so 31 January moved to February 2023 shows 28.
        if (picker != dayPicker) {
            updateDayRange();
        }
    }

    /**
     * 按当前年月设置日的最大值（如2月只有28或29天）
     */
    private void updateDayRange() {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time of day, so only year, month and day 1 are set; getMonth
        // already gives the 0-based month Calendar expects.
        cal.clear();
        cal.set(getYear(), getMonth(), 1);
        dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
