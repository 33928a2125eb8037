/*
 * Shows a settings list fed by the remote common config, with an ad banner above it and a footer
 * holding switch-account and scan actions. onViewCreated builds the adapter and footer first, then
 * starts the ad and the config request. The request's success callback parses the JSON into Config
 * and replaces the adapter's rows. Switching account opens login and stores the current uid under
 * the uid preference; scanning opens QRreadActivity.
 */
package com.evnotra.freezing.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.entity.Config;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseFragment;
import com.evnotra.freezing.ui.other.QRreadActivity;
import com.evnotra.freezing.util.AnalyticsHelper;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.widget.AutoScrollADDisplayer;
import com.google.gson.Gson;

public class MoreFragment extends SimpleBaseFragment implements View.OnClickListener{
	public static MoreFragment newInstance(){
		return new MoreFragment();
	}
	
	@BindView(R.id.lv)
	ListView lv;
	@BindView(R.id.ad_displayer)
    AutoScrollADDisplayer adDisplayer;
	
	private MoreAdapter adapter;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_more;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initListView();
		setAd();
		// This runs after initListView, so the adapter already exists when the response reaches
		// updateView.
		load();
	}
	
	private void setAd() {
	    EfApplication.getInstance().showAdvertise(adDisplayer, "setting", 0);
    }

	private void initListView() {
		adapter=new MoreAdapter(context, null);

        View footer= View.inflate(context, R.layout.footer_more, null);
        footer.findViewById(R.id.tv_switch_account).setOnClickListener(this);
        footer.findViewById(R.id.tv_scan).setOnClickListener(this);

		// The footer is added before setAdapter because ListView on releases before API 19 rejects
		// footers added after an adapter is set.
		lv.addFooterView(footer);
		lv.setAdapter(adapter);
	}
	
	private void load() {
		HttpRequester httpRequester=new HttpRequester(null);
		httpRequester.execute(getActivity(), new DefaultStringCallback() {
			@Override
			public String requestHttp() {
				return HttpHelper.createClient(getActivity()).doGet(ApiUrls.commonConfigUrl, null);
			}

			@Override
			public void onSuccess(String content) {
				// The whole body is parsed as Config, and only data.setting is used; it replaces
				// every row at once.
				Config config=new Gson().fromJson(content, Config.class);
				updateView(config);
			}
		});
	}

	private void updateView(Config config) {
		adapter.replaceAll(config.getData().getSetting());
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_switch_account) {
            AnalyticsHelper.onEventMore("切换账号");
            IntentNavigator.startLogin(getActivity());
            setOldUid();
        } else if (v.getId() == R.id.tv_scan) {
            startActivity(new Intent(getActivity(), QRreadActivity.class));
        }

    }

    private void setOldUid() {
        PreferenceManager pm = PreferenceManager.getInstance();
        // Copies the value from getUid into the int preference uid; onClick runs this right after
        // requesting the login screen.
        pm.setIntPref("uid", pm.getUid());
    }
}
