/*
 * Lets the user pick a post type for a board already fixed by the caller, then submits the draft.
 * onCreate reads the extras, wires the title button and the list, and loads the types of the fid
 * passed in the intent; an empty answer shows a tip text instead. submitPost adds the chosen
 * TypeID to the incoming extras and runs SendPostTask, which on success opens the new post,
 * broadcasts the close action and finishes. The board never changes here, so fid reaches the send
 * task exactly as it came in the extras.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.BaseFiledList;
import com.evnotra.freezing.entity.PoPostType;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommunityChoosePostTypeActivity extends SimpleBaseActivity {

    /**
     * These views must be bound by the end of super.onCreate, because initViews dereferences
     * btnTitleRight and gvType right after it.
     */
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.btn_title_right)
    TextView btnTitleRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_title_view)
    View rlTitleView;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.gvType)
    ListView gvType;

    private ChoosePostTypeAdapter adapter;
    private Bundle extras;
    private ArrayList<PoPostType> postTypes;
    private LoadingDialog loadingDialog;
    private boolean extraBoolean = false;

    /**
     * Board whose types are loaded; it is 0 when the intent carries no fid.
     */
    private int fid;

    @Override
    protected int getLayoutResouce() {
        // Layout the base activity inflates for this screen.
        return R.layout.a_choose_posttype;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        // Read here, and checked only in the success callback of submitPost.
        extraBoolean = extras.getBoolean("extra_boolean", false);

        initViews();
        loadPostTypes();
    }

    public void initViews() {

        setTopBarTitle("选择分类");
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityChoosePostTypeActivity.this.submitPost();
            }
        });

        postTypes = new ArrayList<>();
        // The adapter holds the same list the load callback fills, so notifyDataSetChanged alone
        // shows the new rows.
        adapter = new ChoosePostTypeAdapter(this, postTypes);
        gvType.setAdapter(adapter);

        gvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setChosenType(position);
            }
        });
    }

    private void loadPostTypes() {
        fid = getIntent().getIntExtra("fid", 0);
        loadingDialog = DialogUtil.showLoadingDialog(this, null);
        new HttpRequester(loadingDialog).execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                // The board id is appended directly to the type list URL.
                return HttpHelper.createClient(getApplicationContext()).doGet(ApiUrls.threadTypeListUrl + fid, null);
            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    BaseFiledList<PoPostType> bsfs = (BaseFiledList<PoPostType>) GsonUtils.parseGeneric(response, new TypeToken<BaseFiledList<PoPostType>>() {
                    }.getType());
                    if (bsfs != null && CommonUtils.isNotEmpty(bsfs.data)) {
                        ArrayList<PoPostType> temp = new ArrayList<PoPostType>();
                        temp.addAll(bsfs.data);
                        for (PoPostType pt : temp) {
                            // Entries with typeid -1 are skipped, so a -1 from getChosenTypeId
                            // means no type was available.
                            if (!(pt.typeid == -1)) {
                                postTypes.add(pt);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no types there is nothing to choose, and the tip asks the user to
                        // submit directly. submitPost then sends TypeID -1 if getItem yields null.
                        tvTips.setText("帖子保存成功，请直接点击发表");
                    }
                }
            }
        });
    }

    private void submitPost() {

        // Position 0 is chosen by default, so without a tap the first loaded type is sent.
        int typeId = adapter.getChosenTypeId();

        if (extras != null) {
            // Only TypeID is added; the board id and draft fields are whatever the caller put in
            // the extras.
            extras.putInt("TypeID", typeId);
            new SendPostTask(this, extras, new SendPostTask.SendPostCallBack() {
                @Override
                public void sendSucceed(int fid_tid) {
                    if (extraBoolean) {
                        //直接发帖
                    } else {
                        //签到任务
                    }
                    IntentNavigator.startPostDetailWithSendFlag(CommunityChoosePostTypeActivity.this, fid_tid, true);
                    // Sent after opening the post, so activities registered for this action, such
                    // as the board chooser, receive it.
                    sendBroadcast(new Intent("com.evnotra.crazy.CloseActivity"));
                    CommunityChoosePostTypeActivity.this.finish();
                }

                @Override
                public void sendFailed(String message) {
                    Toast.makeText(CommunityChoosePostTypeActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }).showValidateDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so the analytics agent sees this screen's session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case the type request is still running when the activity
        // goes away.
        DialogUtil.dismissLoadingDialog(loadingDialog);
    }
}
