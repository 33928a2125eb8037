/*
 * Dialog fragment with two linked wheels for choosing a province and then a city from
 * AddressDatabase. Each launch overload fills fields for the initial selection (by name or by
 * code), the skip flags, an extra province with its cities and the listener, then shows the
 * dialog. onSaveInstanceState and onCreate carry all of these except the listener across
 * recreation. onCreateView loads the provinces, appends the extra province and builds both
 * pickers; changing the province reloads the city wheel. Confirm hands the selected beans to
 * OnPlaceSetListener2, and the older name-based listener is wrapped into that interface.
 */
package com.evnotra.lib.utilandview.dialog.addresspicker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evnotra.lib.utilandview.R;
import com.evnotra.lib.utilandview.util.DensityUtil;
import com.evnotra.lib.utilandview.view.picker.NumberPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description 省市选择对话框
 */

public class AddressPickerDialog extends DialogFragment {

    /**
     * Bean lists and name lists are kept in step by index: picker value i names
     * provincesBeans.get(i) or citysBeans.get(i), so each pair must be rebuilt together.
     */
    private ArrayList<AddressBean> provincesBeans = new ArrayList<>();
    private ArrayList<AddressBean> citysBeans = new ArrayList<>();

    private ArrayList<String> provinces = new ArrayList<>();
    private ArrayList<String> citys = new ArrayList<>();

    /**
     * When both a name and a code are set, the getInit methods use the name and ignore the code; a
     * code of 0 means no code was given.
     */
    private String initProvince;
    private String initCity;

    /**
     * Offered for any province that has no rows in T_City, which is how the extra province gets
     * its cities; see getCitys.
     */
    private List<AddressBean> exCitys; // extra
    private AddressBean exProvince;

    private boolean skipGAT = false;
    private boolean skipFori = false;

    private int initProvinceCode = 0;
    private int initCityCode = 0;

    private AddressDatabase addressDBHelper;

    private OnPlaceSetListener2 onPlaceSetListener2;

    /**
     * Name-based listener overload: the listener is wrapped, no extra province is added and
     * nothing is skipped.
     */
    public static void launch(@NonNull FragmentManager fragmentManager,
                              @Nullable String initProvince,
                              @Nullable String initCity,
                              @Nullable OnPlaceSetListener listener) {
        AddressPickerDialog dialog = new AddressPickerDialog();
        dialog.setOnPlaceSetListener(listener);
        dialog.setInitPlace(initProvince, initCity);
        dialog.show(fragmentManager, "AddressPickerDialog");
    }

    public static void launch(@NonNull FragmentManager fragmentManager,
                              @Nullable String initProvince,
                              @Nullable String initCity,
                              @Nullable OnPlaceSetListener2 listener) {
        launch(fragmentManager, initProvince, initCity, null, null, listener);
    }

    public static void launch(@NonNull FragmentManager fragmentManager,
                              @Nullable String initProvince,
                              @Nullable String initCity,
                              @Nullable AddressBean exProvince,
                              @Nullable List<AddressBean> exCitys,
                              @Nullable OnPlaceSetListener2 listener) {
        launch(fragmentManager, initProvince, initCity, exProvince, exCitys, false, false, listener);
    }

    public static void launch(@NonNull FragmentManager fragmentManager,
                              @Nullable String initProvince,
                              @Nullable String initCity,
                              @Nullable AddressBean exProvince,
                              @Nullable List<AddressBean> exCitys,
                              boolean skipGAT,
                              boolean skipFori,
                              @Nullable OnPlaceSetListener2 listener) {
        // Configuration lives in fields and the saved state, not in fragment arguments, so it must
        // all be set before show(). onCreateView reads it from there.
        AddressPickerDialog dialog = new AddressPickerDialog();
        dialog.setOnPlaceSetListener(listener);
        dialog.setInitPlace(initProvince, initCity);
        dialog.setSkip(skipGAT, skipFori);
        dialog.addExAddress(exProvince, exCitys);
        dialog.show(fragmentManager, "AddressPickerDialog");
    }

    /**
     * Same flow as the name overloads, but the initial selection is matched against AddressBean
     * codes.
     */
    public static void launch(@NonNull FragmentManager fragmentManager,
                              int initProvinceCode,
                              int initCityCode,
                              @Nullable AddressBean exProvince,
                              @Nullable List<AddressBean> exCitys,
                              @Nullable OnPlaceSetListener2 listener) {
        launch(fragmentManager, initProvinceCode, initCityCode, exProvince, exCitys, false, false, listener);
    }

    public static void launch(@NonNull FragmentManager fragmentManager,
                              int initProvinceCode,
                              int initCityCode,
                              @Nullable AddressBean exProvince,
                              @Nullable List<AddressBean> exCitys,
                              boolean skipGAT,
                              boolean skipFori,
                              @Nullable OnPlaceSetListener2 listener) {
        AddressPickerDialog dialog = new AddressPickerDialog();
        dialog.setOnPlaceSetListener(listener);
        dialog.setInitPlace(initProvinceCode, initCityCode);
        dialog.setSkip(skipGAT, skipFori);
        dialog.addExAddress(exProvince, exCitys);
        dialog.show(fragmentManager, "AddressPickerDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_NoTitle_Round);
        // A dialog the system recreated gets its configuration back; the listener is set again by
        // the host on the dialog it finds by tag.
        if (savedInstanceState != null) {
            // Unset values were saved as null and 0, which the getInit methods read as no initial
            // selection.
            setInitPlace(savedInstanceState.getString("initProvince"), savedInstanceState.getString("initCity"));
            setInitPlace(savedInstanceState.getInt("initProvinceCode"), savedInstanceState.getInt("initCityCode"));
            setSkip(savedInstanceState.getBoolean("skipGAT"), savedInstanceState.getBoolean("skipFori"));
            exProvince = (AddressBean) savedInstanceState.getSerializable("exProvince");
            exCitys = (List<AddressBean>) savedInstanceState.getSerializable("exCitys");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("initProvince", initProvince);
        outState.putString("initCity", initCity);
        outState.putInt("initProvinceCode", initProvinceCode);
        outState.putInt("initCityCode", initCityCode);
        outState.putBoolean("skipGAT", skipGAT);
        outState.putBoolean("skipFori", skipFori);
        outState.putSerializable("exProvince", exProvince);
        // putSerializable takes a Serializable, which the List interface is not, so the cities are
        // copied into an ArrayList.
        outState.putSerializable("exCitys", exCitys == null ? null : new ArrayList<>(exCitys));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_citypicker, container, false);
        // initDatabase must precede the queries below; if the copy or open fails, the queries
        // return empty lists.
        addressDBHelper = new AddressDatabase(getContext());
        addressDBHelper.initDatabase();

        provincesBeans = addressDBHelper.getProvinces(skipGAT, skipFori);
        if (exProvince != null) {
            // The extra province goes last, so it is the highest picker value; when T_City has no
            // rows for its id, getCitys falls back to exCitys.
            provincesBeans.add(exProvince);
        }

        provinces = addressBeans2NameList(provincesBeans);
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window win = getDialog().getWindow();
        if (win != null) {
            // Fixes the dialog width at 280 dp, converted to pixels with the screen density, while
            // the height follows the content.
            win.setLayout(DensityUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    private void initUI(View view) {

        final NumberPicker cityPicker = (NumberPicker) view.findViewById(R.id.cityPicker);
        cityPicker.disableReuse();

        final NumberPicker provincePicker = (NumberPicker) view.findViewById(R.id.provincePicker);

        setPicker(provincePicker, provinces, getInitProvincePosition());

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal indexes provincesBeans; the city wheel is rebuilt and reset to its first
                // entry, so the initial city is not kept.
                int provinceId = provincesBeans.get(newVal).getId();
                citysBeans = getCitys(provinceId);

                citys = addressBeans2NameList(citysBeans);
                setPicker(cityPicker, citys, 0);
            }
        });

        // getInitProvinceId resolves the same province that getInitProvincePosition selected
        // above, so the first city list matches the shown province.
        citysBeans = getCitys(getInitProvinceId());
        citys = addressBeans2NameList(citysBeans);

        setPicker(cityPicker, citys, getInitCityPosition());

        // 取消
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressPickerDialog.this.dismiss();
            }
        });
        // 确定
        TextView tv_config = (TextView) view.findViewById(R.id.tv_config);
        tv_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlaceSetListener2 != null) {
                    // The picker values index straight into the bean lists, so the listener
                    // receives the full beans, with code and id, behind the shown names.
                    onPlaceSetListener2.onPlaceSeted(provincesBeans.get(provincePicker.getValue()), citysBeans.get(cityPicker.getValue()));
                }
                AddressPickerDialog.this.dismiss();
            }
        });

    }

    /**
     * A name not found in the list falls back to 0 without trying the code; with a code, the scan
     * runs to the end, so the last matching bean wins.
     */
    private int getInitProvincePosition() {
        int index = 0;
        if (!TextUtils.isEmpty(initProvince)) {
            int i = provinces.indexOf(initProvince);
            if (i >= 0) {
                index = i;
            }
        } else if (initProvinceCode != 0) {
            for (int i = 0; i < provincesBeans.size(); i++) {
                if (provincesBeans.get(i).getCode() == initProvinceCode) {
                    index = i;
                }
            }
        }

        return index;
    }

    /**
     * Mirrors getInitProvincePosition but returns the bean id that T_City uses; reading index 0
     * first requires at least one province.
     */
    private int getInitProvinceId() {
        int id = provincesBeans.get(0).getId();
        if (!TextUtils.isEmpty(initProvince)) {
            int i = provinces.indexOf(initProvince);
            if (i >= 0) {
                id = provincesBeans.get(i).getId();
            }
        } else if (initProvinceCode != 0) {
            for (int i = 0; i < provincesBeans.size(); i++) {
                if (provincesBeans.get(i).getCode() == initProvinceCode) {
                    id = provincesBeans.get(i).getId();
                }
            }
        }
        return id;
    }

    /**
     * Must run after citys and citysBeans hold the initial province's cities; a city name from
     * another province is not found and gives 0.
     */
    private int getInitCityPosition() {
        int index = 0;
        if (!TextUtils.isEmpty(initCity)) {
            int i = citys.indexOf(initCity);
            if (i >= 0) {
                index = i;
            }
        } else if (initCityCode != 0) {
            for (int i = 0; i < citysBeans.size(); i++) {
                if (citysBeans.get(i).getCode() == initCityCode) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Cities from the database take precedence; the extra cities are used only when the province
     * has none, such as an added extra province.
     */
    @NonNull
    public ArrayList<AddressBean> getCitys(int provinceId) {
        ArrayList<AddressBean> addressBeans = addressDBHelper.getCitys(provinceId);
        if (addressBeans.isEmpty() && exCitys != null) {
            addressBeans.addAll(exCitys);
        }
        return addressBeans;
    }

    @Deprecated
    public void setOnPlaceSetListener(@Nullable final OnPlaceSetListener listener) {
        // Adapts the name-only callback by passing the chosen beans' names; a null listener still
        // installs a wrapper that does nothing.
        setOnPlaceSetListener(new OnPlaceSetListener2() {
            @Override
            public void onPlaceSeted(AddressBean province, AddressBean city) {
                if (listener != null) {
                    listener.onPlaceSeted(province.getName(), city.getName());
                }
            }
        });
    }

    /**
     * Values run from 0 to size minus 1, so picker value i shows data.get(i) and initSelected must
     * lie in that range.
     */
    private void setPicker(NumberPicker picker, List<String> data, int initSelected) {
        picker.setMinValue(0);
        picker.setMaxValue(data.size() - 1);
        picker.setDisplayedValues(data.toArray(new String[0]));
        picker.setValue(initSelected);
    }

    private void addExAddress(@Nullable AddressBean exProvince, @Nullable List<AddressBean> exCitys) {
        this.exProvince = exProvince;
        // Without an explicit city list, the extra province is offered as its own only city, e.g.
        // exProvince X with exCitys null gives exCitys [X].
        if (exCitys == null && this.exProvince != null) {
            exCitys = Collections.singletonList(this.exProvince);
        }
        this.exCitys = exCitys;
    }

    public void setInitPlace(@Nullable String initProvince, @Nullable String initCity) {
        this.initProvince = initProvince;
        this.initCity = initCity;
    }

    public void setInitPlace(int provinceCode, int cityCode) {
        this.initProvinceCode = provinceCode;
        this.initCityCode = cityCode;
    }

    public void setSkip(boolean skipGAT, boolean skipFori) {
        this.skipGAT = skipGAT;
        this.skipFori = skipFori;
    }

    public void setOnPlaceSetListener(@Nullable OnPlaceSetListener2 listener) {
        onPlaceSetListener2 = listener;
    }

    @NonNull
    private static ArrayList<String> addressBeans2NameList(@NonNull ArrayList<AddressBean> addressBeans) {
        ArrayList<String> names = new ArrayList<>();
        for (AddressBean addressBean : addressBeans) {
            names.add(addressBean.getName());
        }
        return names;
    }

    @Deprecated
    public interface OnPlaceSetListener {
        void onPlaceSeted(String provinceName, String cityName);
    }

    /**
     * Receives the full beans, so callers can read the code and id as well as the name.
     */
    public interface OnPlaceSetListener2 {
        void onPlaceSeted(AddressBean province, AddressBean city);
    }
}
