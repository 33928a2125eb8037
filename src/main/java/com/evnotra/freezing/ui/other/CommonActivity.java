/*
 * Hosts one fragment in R.id.container, created by reflection from the Class passed in the clas
 * extra. startUrl and startUrlWithTitle launch this activity with WebViewFragment plus url and
 * customTitle extras. Results from activities started inside the page are passed on to the hosted
 * fragment.
 */
package com.evnotra.freezing.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.ui.webview.WebViewFragment;

public class CommonActivity extends SimpleBaseActivity {

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_common;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has already restored the fragment.
        if (savedInstanceState != null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Fragment> clas=(Class<? extends Fragment>) getIntent().getSerializableExtra("clas");
        Fragment frg=null;
        try {
            // Reflection needs a public no-argument constructor; any failure is only printed and
            // frg stays null.
            frg = (Fragment) Class.forName(clas.getName()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, frg)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 页面里发起的选图等结果交给所承载的Fragment
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frg != null) frg.onActivityResult(requestCode, resultCode, data);
    }

    public static void startUrl(Context context, String url) {
        // Same as startUrlWithTitle with an empty customTitle.
        startUrlWithTitle(context, url, "");
    }

    public static void startUrlWithTitle(Context context, String url,
                                         String customTitle) {
        Intent intent = new Intent();
        intent.setClass(context, CommonActivity.class);
        intent.putExtra("clas", WebViewFragment.class);
        intent.putExtra("url", url);
        intent.putExtra("customTitle", customTitle);
        context.startActivity(intent);
    }
}
