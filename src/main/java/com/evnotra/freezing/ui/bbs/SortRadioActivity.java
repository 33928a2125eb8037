/*
 * Single-choice picker screen. It lists the PoSortChoice items passed in the extra "extra_data",
 * optionally titled from "extra_data_3". A row tap returns that choice's k under "extra_data" with
 * RESULT_OK and closes the screen. Leaving through the back button finishes without setting a
 * result, so the caller gets RESULT_CANCELED. onResume and onPause report the screen to
 * MobclickAgent.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoSortChoice;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SortRadioActivity extends SimpleBaseActivity implements View.OnClickListener {
    private ListView listView = null;
    private CommonAdapter<PoSortChoice> adapter = null;
    private List<PoSortChoice> choices = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getIntent()) {
            // This same list is handed to the adapter, so a row position indexes it directly in
            // the click handler.
            choices = (List<PoSortChoice>) getIntent().getExtras().get("extra_data");
            String title = getIntent().getExtras().getString("extra_data_3");
            // An empty or missing title keeps the default top bar title.
            if (!TextUtils.isEmpty(title)) setTopBarTitle(title);
        }

        listView = ViewUtil.findView(this, R.id.choosegroup_listview);
        adapter = new CommonAdapter<PoSortChoice>(getLayoutInflater(), new SortChoiceViewCreator());
        listView.setAdapter(adapter);

        // notifyDataSetChanged after updateData redraws the list with the choices.
        adapter.updateData(choices);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Returns the tapped choice's k field, looked up by the row position.
                finishWithResult(choices.get(position).k);
            }
        });
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_choosegroup;
    }

    private void finishWithResult(String extraData) {
        Intent intent = new Intent();
        intent.putExtra("extra_data", extraData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only btn_back is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
