/*
 * Shows a list of choices as checkboxes and pre-checks those whose keys arrive as a
 * comma-separated string in the starting intent. On back it returns the checked keys, joined again
 * by commas, as the result. Check state lives in one SparseBooleanArray keyed by list position,
 * shared by the view creator and by the code that reads and writes keys. The choices list must be
 * loaded before selectKeys runs.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoSortChoice;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityMutilChoicesActivity extends SimpleBaseActivity implements View.OnClickListener {

	private ListView listView = null;
	private CommonAdapter<PoSortChoice> adapter = null;
	private List<PoSortChoice> sortChoices = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosegroup);
		String keys = "";
		if(getIntent() != null){
			sortChoices = (List<PoSortChoice>) getIntent().getExtras().get("extra_data");
			keys = getIntent().getExtras().getString("extra_data_2");
			String topTitle = getIntent().getExtras().getString("extra_data_3");
			if(!TextUtils.isEmpty(topTitle)){
				setTopBarTitle(topTitle);
			}
		}
		// Created before selectKeys and the adapter, since both use this same array instance.
		checkedStates = new SparseBooleanArray();
		selectKeys(keys);
		listView = (ListView) ViewUtil.findView(this, R.id.choosegroup_listview);
		adapter = new CommonAdapter<>(getLayoutInflater(), new SortCheckboxViewCreator(checkedStates));
		listView.setAdapter(adapter);
		adapter.updateData(sortChoices);
		adapter.notifyDataSetChanged();
		ViewUtil.findViewAndSetClick(this, R.id.btn_back, this);
	}
	private SparseBooleanArray checkedStates = null;
	/**
	 * Only positions stored as true count: for example, choices with keys a, b, c and a checked
	 * array of {0: true, 1: false, 2: true} give "a,c". An empty result gives an empty string.
	 */
	private String getCheckedKeys(){
		ArrayList<String> checkedKeys = new ArrayList<String>();
		int len = checkedStates.size();
		for(int i = 0; i < len; i++){ 
			int index = checkedStates.keyAt(i);
			System.out.println(index + "value:" + checkedStates.get(index));
			boolean checked = checkedStates.get(index);
			if(checked){
				checkedKeys.add(sortChoices.get(index).k);
			}
		}
		return TextUtils.join(",", checkedKeys);
	}
	private void finishWithResult(String data){
		Intent intent = new Intent();
		intent.putExtra("extra_data", data);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	private void selectKeys(String keys){
		if(TextUtils.isEmpty(keys)){
			return;
		}
		// Each key is trimmed and keys matching no choice are skipped, so "a, x" checks only the
		// position of a.
		String[] ks = TextUtils.split(keys, ",");
		for(String k : ks){
			k = k.trim();
			int index = indexOfKey(k);
			if(index >= 0){
				checkedStates.put(index, true);
			}
		}
	}
	/**
	 * Returns the first position whose key equals k, or -1 when none does.
	 */
	private int indexOfKey(String k){
		int count = sortChoices.size();
		for(int i = 0; i < count; i++){
			if(k.equals(sortChoices.get(i).k)){
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super runs so the finishing activity carries it.
		finishWithResult(getCheckedKeys());
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_choosegroup;
	}
	
	
}
