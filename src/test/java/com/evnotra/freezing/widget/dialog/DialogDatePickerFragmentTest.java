/*
 * Tests the date picker dialog through its on-screen controls: the initial date, the hidden day
 * wheel, the month wheel's increment button, confirm, and the year range. Picked values reach the
 * listener with months counted from 1, and a day past the new month's end is pulled back to that
 * month's last day. Recreating the host checks that the title survives.
 */
package com.evnotra.freezing.widget.dialog;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static com.evnotra.freezing.widget.dialog.CommonDialogStyle2FragmentTest.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DialogDatePickerFragmentTest extends AppTestBase {

    @Test
    public void confirmGivesYearOneBasedMonthAndDay() {
        DialogDatePickerFragment dialog = new DialogDatePickerFragment("预产期");
        // Day 31 is chosen so that the next month cannot hold it. Calendar months count from 0
        // here, while the listener gets them counted from 1.
        dialog.setInitDate(date(2016, Calendar.JANUARY, 31));
        dialog.setDayPickerVisibility(View.GONE);
        int[] picked = new int[3];
        dialog.setOnDateSetListener((d, year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        });
        show(dialog, "date");
        assertEquals("预产期", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        ViewGroup picker = dialog.getView().findViewById(R.id.my_datepicker);
        // Child 2 of the picker is the day wheel, which setDayPickerVisibility(GONE) hid.
        assertEquals(View.GONE, picker.getChildAt(2).getVisibility());

        // 月轮的 "+" 键: 1月31日 → 2月, 日落到2016年2月的最后一天
        ((ViewGroup) picker.getChildAt(1)).getChildAt(0).performClick();
        dialog.getView().findViewById(R.id.tv_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: January 31 plus one month is February, and 2016 is a leap year, so the day
        // becomes 29 and the month comes back as 2.
        assertArrayEquals(new int[]{2016, 2, 29}, picked);
        assertFalse(dialog.isAdded());
    }

    /** A year outside the range falls to the nearest bound, whichever order the bounds come in. */
    @Test
    public void yearRangeBoundsTheYear() {
        // 1990 lies below the range 2000 to 2030, so it becomes 2000. 2050 with the bounds given
        // as 2030 then 2000 becomes 2030, so the order of the bounds does not matter.
        assertEquals(2000, confirmedYear(1990, 2000, 2030));
        assertEquals(2030, confirmedYear(2050, 2030, 2000));
    }

    /** Rotated while showing, the picker comes back with its title. */
    @Test
    public void recreatedPickerKeepsItsTitle() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Shown under the tag "date" so it can be found again after recreate.
        new DialogDatePickerFragment("预产期").show(host.get().getSupportFragmentManager(), "date");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("date");
        assertEquals("预产期", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Confirms at once without touching the wheels, so the year returned is what the range leaves
     * of the initial year.
     */
    private static int confirmedYear(int initYear, int year1, int year2) {
        DialogDatePickerFragment dialog = new DialogDatePickerFragment("出生日期");
        dialog.setInitDate(date(initYear, Calendar.MAY, 1));
        dialog.setYearRange(year1, year2);
        int[] year = new int[1];
        dialog.setOnDateSetListener((d, y, m, day) -> year[0] = y);
        show(dialog, "date");
        dialog.getView().findViewById(R.id.tv_config).performClick();
        return year[0];
    }

    private static Calendar date(int year, int month, int day) {
        // Only year, month and day are set, and the time of day stays as now, which the checks
        // ignore.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        return cal;
    }
}
