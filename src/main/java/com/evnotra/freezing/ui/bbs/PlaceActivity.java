/*
 * Lets the user pick a home place down four levels (province, city, county and village) from a
 * tree parsed from the raw "resident" JSON. Each level is chosen in a single-choice dialog.
 * Choosing a level clears every level below it through the chain from selectProvince down to
 * selectVillage, so the selections stay on one path through the tree. A place string "a-b-c-d"
 * passed in is matched back onto the tree at start. On leaving, a complete selection is joined the
 * same way and returned with RESULT_OK.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.BasePlace;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.ViewUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStreamReader;
import java.util.List;

public class PlaceActivity extends SimpleBaseActivity implements View.OnClickListener {
    /**
     * The four views show the names at each level; restoreSelection and the select methods write
     * to them.
     */
    private TextView provinceView;
    private TextView cityView;
    private TextView countyView;
    private TextView villageView;

    /**
     * Root of the parsed tree. Each selected field below is an element of its parent's child list,
     * or null.
     */
    private List<BasePlace.Province> provinces;
    private BasePlace.Province selectedProvince;
    private BasePlace.City selectedCity;
    private BasePlace.County selectedCounty;
    private BasePlace.Village selectedVillage;

    /**
     * Order matters: the tree has to be loaded before restoreSelection looks names up in it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);

        initViews();
        loadProvinces();
        restoreSelection();
    }

    private void initViews() {
        setTopBarTitle("居住地");

        provinceView = (TextView) ViewUtil.findViewAndSetClick(this, R.id.tvProvince, this);
        cityView = (TextView) ViewUtil.findViewAndSetClick(this, R.id.tvCity, this);
        countyView = (TextView) ViewUtil.findViewAndSetClick(this, R.id.tvCounty, this);
        villageView = (TextView) ViewUtil.findViewAndSetClick(this, R.id.tvVillage, this);
        ViewUtil.findViewAndSetClick(this, R.id.btn_back, this);
    }

    private void loadProvinces() {
        // The whole tree is parsed at once. The unchecked cast relies on the TypeToken matching
        // the declared list type.
        provinces = (List<BasePlace.Province>) GsonUtils.parseReader(new InputStreamReader(getResources().openRawResource(R.raw.resident)), new TypeToken<List<BasePlace.Province>>() {}.getType());
    }

    private void restoreSelection() {
        String place = getIntent().getStringExtra("extra_data");
        if (!TextUtils.isEmpty(place)) {
            // Each dash-separated part is shown in its view even when the name is not found. That
            // level's selection then stays null, and every level below it is null too, since each
            // lookup searches only under its parent. For example, "X-Y" with an unknown X shows
            // both names but selects nothing.
            String[] split = place.split("-");
            if (split.length > 0) {
                provinceView.setText(split[0]);
                selectedProvince = findProvince(split[0]);
            }
            if (split.length > 1) {
                cityView.setText(split[1]);
                selectedCity = findCity(split[1]);
            }
            if (split.length > 2) {
                countyView.setText(split[2]);
                selectedCounty = findCounty(split[2]);
            }
            if (split.length > 3) {
                villageView.setText(split[3]);
                selectedVillage = selectedCounty != null ? findByName(selectedCounty.villages, split[3]) : null;
            }
        }
    }

    private BasePlace.Province findProvince(String name) {
        return findByName(provinces, name);
    }

    private BasePlace.City findCity(String name) {
        return selectedProvince != null ? findByName(selectedProvince.citys, name) : null;
    }

    private BasePlace.County findCounty(String name) {
        return selectedCity != null ? findByName(selectedCity.countys, name) : null;
    }

    /**
     * Linear search returning the first item whose name equals the given one. It returns null for
     * a null or empty list or when nothing matches.
     */
    private <T extends BasePlace> T findByName(List<T> list, String name) {
        if (hasItems(list)) {
            for (T i : list) {
                if (i.name.equals(name)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * A lower level opens only once its parent is chosen; until then the tap is ignored.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProvince:
                showPicker(provinces, 1);
                break;
            case R.id.tvCity:
                if (selectedProvince == null) return;
                showPicker(selectedProvince.citys, 2);
                break;
            case R.id.tvCounty:
                if (selectedCity == null) return;
                showPicker(selectedCity.countys, 3);
                break;
            case R.id.tvVillage:
                if (selectedCounty == null) return;
                showPicker(selectedCounty.villages, 4);
                break;
            case R.id.btn_back:
                onBackRequested();
                break;
        }
    }

    /**
     * Joins the chosen names with "-" and skips null levels, so province A and city B with no
     * county gives "A-B". This is the format restoreSelection splits.
     */
    private void returnResult() {
        StringBuilder sb = new StringBuilder();
        if (selectedProvince != null) {
            sb.append(selectedProvince.name);
        }
        appendPlace(sb, selectedCity);
        appendPlace(sb, selectedCounty);
        appendPlace(sb, selectedVillage);

        Intent data = new Intent();
        data.putExtra("extra_data", sb.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private void appendPlace(StringBuilder sb, BasePlace place) {
        if (place != null) {
            sb.append("-").append(place.name);
        }
    }

    /**
     * A complete selection is returned at once. Otherwise the dialog lets the user leave with no
     * result set, or cancel and keep editing.
     */
    private void onBackRequested() {
        if (isSelectionComplete()) {
            returnResult();
        } else {
            new AlertDialog.Builder(this).setMessage("您还没有填写完成, 是否返回?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }

    /**
     * type tells the click which level the list came from, from 1 for province to 4 for village.
     * Row 0 is shown preselected, but nothing is stored until a row is tapped.
     */
    private void showPicker(List<? extends BasePlace> objects, final int type) {
        if (!hasItems(objects)) {
            return; //No items for selecting.
        }
        final String[] items = new String[objects.size()];
        for (int i = 0, size = items.length; i < size; i++) {
            items[i] = objects.get(i).name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (type) {
                    case 1:
                        selectProvince(provinces.get(which));
                        break;
                    case 2:
                        selectCity(selectedProvince.citys.get(which));
                        // A city with no counties shows a placeholder in the county view, and the
                        // selection then counts as complete at city level.
                        if (!hasItems(selectedCity.countys)) {
                            countyView.setText("没得选了(>_<)");
                        }
                        break;
                    case 3:
                        selectCounty(selectedCity.countys.get(which));
                        // The same applies one level down: a county with no villages is complete
                        // without a village.
                        if (!hasItems(selectedCounty.villages)) {
                            villageView.setText("没得选了(>_<)");
                        }
                        break;
                    case 4:
                        selectVillage(selectedCounty.villages.get(which));
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Each select method sets its level and then clears the next one down with null, so choosing a
     * province resets the city, county and village, both the fields and the text.
     */
    private void selectProvince(BasePlace.Province province) {
        this.selectedProvince = province;
        provinceView.setText(province == null ? "" : province.name);
        this.selectCity(null);
    }

    private void selectCity(BasePlace.City city) {
        this.selectedCity = city;
        cityView.setText(city == null ? "" : city.name);
        this.selectCounty(null);
    }

    private void selectCounty(BasePlace.County county) {
        this.selectedCounty = county;
        countyView.setText(county == null ? "" : county.name);
        this.selectVillage(null);
    }

    private void selectVillage(BasePlace.Village village) {
        this.selectedVillage = village;
        villageView.setText(village == null ? "" : village.name);
    }

    /**
     * Needs a city, plus a county when the city has any, plus a village when the chosen county has
     * any. A province alone is never complete, and a city without counties is complete with just
     * the province and the city.
     */
    private boolean isSelectionComplete() {
        return selectedCity != null && !(hasItems(selectedCity.countys) && selectedCounty == null)
                && !(selectedCounty != null && hasItems(selectedCounty.villages) && selectedVillage == null);
    }

    @Override protected int getLayoutResouce() {
        return R.layout.activity_place;
    }

    /**
     * A null list and an empty list are treated alike, so a level with no children cannot be
     * opened.
     */
    private <T> boolean hasItems(List<T> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Pairs with MobclickAgent.onResume below so Umeng analytics can time each visit to this
     * screen.
     */
    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
