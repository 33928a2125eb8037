/*
 * Lets the user report a forum post: the post, thread and forum ids arrive as intent extras, a
 * single-choice list shows the reasons from a string array, and the title-bar button posts the
 * checked reason with those ids to the report endpoint. onCreate reads the extras before
 * setupViews wires the views, so the ids are set before any submit can run. submitReport checks
 * that a reason is selected, then sendReport makes the request and closes the screen when the
 * parsed error code is 0.
 */
package com.evnotra.freezing.ui.bbs;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 举报帖子
 */
public class CommunityPostReportActivity extends SimpleBaseActivity implements View.OnClickListener{

    private int threadId;
    private int forumId;
    private int postId;

    @BindView(R.id.btn_back) ImageButton btnBack;
    @BindView(R.id.btn_title_right) Button btnRight;
    @BindView(R.id.listview) ListView mListView;

    private ReportAdapter adapter;
    private String[] reasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            // Each id falls back to 0 when its extra is absent, and stays 0 if there is no intent
            // at all.
            threadId = getIntent().getIntExtra("extra_data", 0);
            forumId = getIntent().getIntExtra("extra_data_2", 0);
            postId = getIntent().getIntExtra("extra_data_3", 0);
        }
        setupViews();
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.a_post_report;
    }

    public void setupViews() {
        setTopBarTitle("举报");
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundDrawable(null);
        btnRight.setText("提交");
        btnBack.setOnClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//单选模式
        reasons = getResources().getStringArray(R.array.post_report_array);
        adapter = new ReportAdapter(this, reasons);
        mListView.setAdapter(adapter);
        // Preselecting row 0 gives submitReport a checked position from the start, so a user who
        // picks nothing reports the first reason.
        mListView.setItemChecked(0, true);//选中第一项
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_title_right:
                submitReport();
                break;
        }
    }

    /**
     * 执行提交举报操作
     */
    private void submitReport() {
        // With no reasons loaded there is nothing to index, so a toast asks for a reason instead
        // of sending.
        if(adapter == null || reasons == null || reasons.length == 0){
            ToastUtils.showToast(R.string.report_reason);
            return;
        }
        // In single-choice mode this is the list row of the checked reason, and it indexes reasons
        // directly because no header rows are added to this list.
        int pos = mListView.getCheckedItemPosition();
        if(pos != AbsListView.INVALID_POSITION){
            sendReport(reasons[pos]);
        }else{//没有选中
            ToastUtils.showToast(R.string.report_reason);
        }
    }

    /**
     * 请求接口
     */
    private void sendReport(final String reason) {
        LoadingDialog dialog = DialogUtil.showLoadingDialog(this, null);
        new HttpRequester(dialog).execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                // Five fields are sent: rtype fixed to "post", rid the post id, tid the thread id,
                // fid the forum id, and message the reason text, e.g. reasons[2] when row 2 is
                // checked.
                ArrayMap<String, String> params = new ArrayMap<>(5);
                params.put("rtype","post");
                params.put("rid", String.valueOf(postId));
                params.put("tid", String.valueOf(threadId));
                params.put("fid", String.valueOf(forumId));
                params.put("message", reason);
                return HttpHelper.createClient(CommunityPostReportActivity.this).doPost(ApiUrls.reportUrl,params);
            }

            @Override
            public void onSuccess(String json) {
                // The success toast appears for any response delivered here, but the screen closes
                // only when the parsed error code is 0, so otherwise the user stays and can submit
                // again.
                ToastUtils.showToast("举报成功");
                if(JsonUtils.getErrorCode(json) == 0){
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Umeng pause and resume calls are paired so each visit to this screen is timed as a
        // page session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
