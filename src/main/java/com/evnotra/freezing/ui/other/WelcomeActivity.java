package com.evnotra.freezing.ui.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.entity.AdList;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.ui.login.LoginMainActivity;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.ToastUtils;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class WelcomeActivity extends SimpleBaseActivity {

    @BindView(R.id.tv_copyright)
    TextView tv_copyright;

    private long startTime = 0;
    private Handler handler = new Handler();

    @Override
    protected int getLayoutResouce() {
        return R.layout.a_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordStartTime();
        showCopyright();
        loadAd();
        requestStoragePermission();
    }

    @SuppressLint("CheckResult")
    private void requestStoragePermission() {
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onPermissionResult);
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            scheduleNavigation();
        } else {
            ToastUtils.showToast("请手动打开存储权限!");
            // The settings screen is opened before finish, so the user lands there to grant the
            // permission manually.
            openAppSettings();
            finish();
        }
    }

    private void openAppSettings() {
        Uri uri = Uri.parse("package:com.evnotra.freezing");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAd() {
        HttpRequester httpRequester = new HttpRequester(null);
        // The ad request does not gate navigation; the list is stored on EfApplication whenever it
        // arrives.
        httpRequester.execute(this, new DefaultStringCallback() {

            @Override
            public String requestHttp() {
                return HttpHelper.createClient(application).doGet(ApiUrls.ivfAssistDataUrl, null);
            }

            @Override
            public void onSuccess(String content) {
                AdList adList = new Gson().fromJson(content, AdList.class);
                EfApplication.getInstance().setAdList(adList);
            }

            @Override
            public boolean onError(int errorType, String error) {
                // Errors return true and do nothing else, so a failed ad load leaves the splash
                // flow unchanged.
                return true;
            }
        });
    }

    private void recordStartTime() {
        startTime = System.currentTimeMillis();// 记录开始时刻
    }

    private void showCopyright() {
        tv_copyright.setText(getResources().getString(R.string.copyright, String.valueOf(DateUtil.now().getYear())));
    }

    private void scheduleNavigation() {
        // Example: permission granted 400 ms after onCreate waits 1100 ms. Granted after 2000 ms
        // gives -500, which is replaced by 10 ms.
        long remaining = 1500 - (System.currentTimeMillis() - startTime);
        if (remaining <= 0) remaining = 10;
        handler.postDelayed(this::navigateNext, remaining);
    }

    @Override
    protected void onDestroy() {
        // Leaving or rotating during the wait cancels the pending navigation.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void navigateNext() {
        // spfUtil comes from the base class; an empty or null token means no saved login.
        Class<?> nextClass = TextUtils.isEmpty(spfUtil.getAccessToken())
                ? LoginMainActivity.class : MainActivity.class;
        startActivity(new Intent(this, nextClass));
        // finish removes the splash from the back stack, so back does not return to it.
        finish();
    }
}
