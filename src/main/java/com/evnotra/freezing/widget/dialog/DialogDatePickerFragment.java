/*
 * Date selection dialog. Callers set an initial date, a year range, the day column's visibility
 * and a listener before the view is built, and initUI hands these to the DatePicker. Confirm
 * reports the picker's year, its month plus one and its day, then dismisses; cancel only
 * dismisses. Only the title is written to the saved state and read back in onCreateView; the other
 * settings are held in fields.
 */
package com.evnotra.freezing.widget.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.widget.picker.DatePicker;

import java.util.Calendar;

import org.intelligentsia.hirondelle.date4j.DateTime;

/**
 * Suppresses the lint check on fragments with non-default constructors, since the title
 * constructor sits beside the empty one.
 */
@SuppressLint("ValidFragment")
public class DialogDatePickerFragment extends StyledDialogFragment {
    private onDateSetListener dateSetListener;
    /**
     * Expected to be View.VISIBLE or View.GONE; it is passed straight to the picker.
     */
    private int dayPickerVisibility = View.VISIBLE;
    /**
     * The range is applied only when both years are positive; the default 0 leaves the picker's
     * own range.
     */
    private int maxYear = 0;
    private int minYear = 0;
    private Calendar initCal;
    private DatePicker datePicker;
    private TextView tvConform, tvCancel;
    private TextView tvTitle;
    private String title;

    public interface onDateSetListener {
        void onDateSet(DialogFragment dialog, int year, int month, int day);
    }

    /**
     * The system recreates the dialog through this constructor, and the title comes back from the
     * saved state.
     */
    public DialogDatePickerFragment() {
    }

    /**
     * The title is kept in this field and in the saved state, not in the fragment arguments.
     */
    public DialogDatePickerFragment(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored title replaces whatever the constructor set.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
        View view = inflater.inflate(R.layout.dialog_date, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        datePicker = (DatePicker) view.findViewById(R.id.my_datepicker);
        datePicker.setDayPickerVisibility(dayPickerVisibility);

        if (initCal != null) {
            datePicker.setCalendar(initCal);
        }
        if (maxYear > 0 && minYear > 0) {
            // The larger year is passed first, in the order setYearRange stored them.
            datePicker.setYearRange(maxYear, minYear);
        }
        tvConform = (TextView) view.findViewById(R.id.tv_config);
        tvConform.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dateSetListener != null) {
                    // The picker's month is shifted by one before it is reported, so a picker
                    // month of 0 is delivered as 1.
                    dateSetListener.onDateSet(DialogDatePickerFragment.this,
                            datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDay());
                }
                // The listener runs before the dialog is dismissed.
                dismiss();
            }
        });
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    /**
     * 设置日历选择的初始值
     */
    public void setInitDate(Calendar initDate) {
        this.initCal = initDate;
    }

    /**
     * 设置日历选择的初始值
     */
    public void setInitDate(DateTime dateTime) {
        // Converted to a Calendar by DateUtil and stored in the same field as the Calendar
        // overload.
        this.initCal = DateUtil.toCalendar(dateTime);
    }

    /**
     * 设置年范围
     */
    public void setYearRange(int year1, int year2) {
        // The arguments may come in either order; for example, (2020, 1990) and (1990, 2020) both
        // give max 2020 and min 1990, and equal years set both to the same value.
        this.maxYear = year1 > year2 ? year1 : year2;
        this.minYear = year1 >= year2 ? year2 : year1;
    }

    /**
     * 设置日历选择的监听器
     *
     * @param dateSetListener onDateSetListener
     * @return DialogDatePickerFragment
     */
    public DialogDatePickerFragment setOnDateSetListener(onDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
        return this;
    }

    /**
     * 设置dayPicker的可见性
     *
     * @param dayPickerVisibility <code>View.VISIBLE</code> or <code>View.GONE</code>
     */
    public void setDayPickerVisibility(int dayPickerVisibility) {
        this.dayPickerVisibility = dayPickerVisibility;
    }

}
