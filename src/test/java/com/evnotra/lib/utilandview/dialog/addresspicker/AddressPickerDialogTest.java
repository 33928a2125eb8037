/*
 * Tests the province and city picker dialog: opening with nothing, by names or by codes, turning
 * the wheels, confirming, and surviving recreation. Each test launches the dialog on a fresh host,
 * idles the main looper so the dialog is added, and reads its view through the
 * "AddressPickerDialog" tag. The confirm button hands the chosen pair to onPlaceSet, which stores
 * it in picked. Wheels are turned by tapping their first child.
 */
package com.evnotra.lib.utilandview.dialog.addresspicker;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.lib.utilandview.R;
import com.evnotra.lib.utilandview.view.picker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The province/city picker over the bundled raw/address database. */
public class AddressPickerDialogTest extends AppTestBase {

    /**
     * picked[0] holds the province and picked[1] the city from the last confirm, and each test
     * reads it after its own click.
     */
    private final AddressBean[] picked = new AddressBean[2];

    @Test
    public void provinceThenCityConfirmed() {
        FragmentManager fm = host();
        // The cast selects the two-argument listener overload when launching with no initial
        // names.
        AddressPickerDialog.launch(fm, null, null, (AddressPickerDialog.OnPlaceSetListener2) this::onPlaceSet);
        View view = shown(fm);
        NumberPicker provinces = view.findViewById(R.id.provincePicker);
        NumberPicker citys = view.findViewById(R.id.cityPicker);
        assertEquals("北京市", provinces.getDisplayedValues()[provinces.getValue()]);

        // Four province steps reach the province whose cities are listed next. The city wheel is
        // refilled and goes back to index 0.
        next(provinces, 4);
        assertArrayEquals(new String[]{"广州市", "深圳市", "珠海市", "佛山市"}, citys.getDisplayedValues());
        assertEquals(0, citys.getValue());
        // One step moves the city wheel to its second entry.
        next(citys, 1);
        view.findViewById(R.id.tv_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the same province code that opens on 广东省 in initialPlaceIsSelected.
        assertEquals(440000, picked[0].getCode());
        assertEquals("深圳市", picked[1].getName());
        // Confirm also dismisses the dialog, so the tag no longer finds it.
        assertNull(fm.findFragmentByTag("AddressPickerDialog"));
    }

    /** By names the picker opens on them; by codes too, here with Hong Kong, Macao, Taiwan and abroad left out. */
    @Test
    public void initialPlaceIsSelected() {
        FragmentManager fm = host();
        AddressPickerDialog.launch(fm, "浙江省", "宁波市", (AddressPickerDialog.OnPlaceSetListener2) this::onPlaceSet);
        shown(fm).findViewById(R.id.tv_config).performClick();
        assertEquals("浙江省", picked[0].getName());
        assertEquals("宁波市", picked[1].getName());

        fm = host();
        // Opening by codes 440000 and 440300 selects 广东省 and 深圳市, as the confirm below shows.
        AddressPickerDialog.launch(fm, 440000, 440300, null, null, true, true, this::onPlaceSet);
        View view = shown(fm);
        assertEquals(6, ((NumberPicker) view.findViewById(R.id.provincePicker)).getDisplayedValues().length);
        view.findViewById(R.id.tv_config).performClick();
        assertEquals("广东省", picked[0].getName());
        assertEquals("深圳市", picked[1].getName());
    }

    /** Rotated while showing, it opens on the same place with the same provinces; the host sets its listener again. */
    @Test
    public void recreatedDialogKeepsItsPlace() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // No listener is passed here, so the listener set after recreate is the only one that can
        // receive the confirm.
        AddressPickerDialog.launch(host.get().getSupportFragmentManager(), "浙江省", "宁波市", null, null, true, true, null);
        shown(host.get().getSupportFragmentManager());
        host.recreate();
        FragmentManager fm = host.get().getSupportFragmentManager();
        View view = shown(fm);
        ((AddressPickerDialog) fm.findFragmentByTag("AddressPickerDialog")).setOnPlaceSetListener(this::onPlaceSet);
        // The province list is still six entries, so the exclusion flags survived recreation along
        // with the place.
        assertEquals(6, ((NumberPicker) view.findViewById(R.id.provincePicker)).getDisplayedValues().length);
        view.findViewById(R.id.tv_config).performClick();
        assertEquals("浙江省", picked[0].getName());
        assertEquals("宁波市", picked[1].getName());
    }

    private void onPlaceSet(AddressBean province, AddressBean city) {
        picked[0] = province;
        picked[1] = city;
    }

    private static FragmentManager host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    private static View shown(FragmentManager fm) {
        // Idles first so that a pending show or restore has committed before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ((AddressPickerDialog) fm.findFragmentByTag("AddressPickerDialog")).getView();
    }

    /** The user taps the wheel's upper arrow (its first child, under the dialog's theme) once per row. */
    private static void next(NumberPicker picker, int rows) {
        for (int i = 0; i < rows; i++) {
            picker.getChildAt(0).performClick();
        }
        // One idle after all the taps lets the city wheel follow the province change before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
