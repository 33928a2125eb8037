/*
 * Lets the user sign up for an event attached to a thread, or cancel a sign-up. onCreate reads the
 * thread id, loadData GETs the event form, and reflashByPoActivity lists its fields, plus an extra
 * message field, in a ListView with a submit button as its footer. Tapping a row opens an editor
 * for its form type, and the value that comes back through onActivityResult or the date listener
 * is written into the row at mPosition. The footer button POSTs the filled fields to join, or PUTs
 * the message to cancel when is_apply is 1.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.ActivityField;
import com.evnotra.freezing.entity.BaseFiled;
import com.evnotra.freezing.entity.PoActivity;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

public class CommunityJoinActivity extends SimpleBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TID = "tid";
    /**
     * Both onDateSet and onActivityResult write into the row at this index, so it must still point
     * to the row that opened the editor when the result arrives.
     */
    int mPosition;// 当前选中的item
    private Button btnSubmit;
    private int mTid;
    private LoadingDialog mloadingDialog;
    private PoActivity poActivity;
    private CommonAdapter<ActivityField> activityAdapter;
    private LoadingDialog submitDilaog;
    /**
     * The extra message row created in reflashByPoActivity; submitCancel reads its value.
     */
    private ActivityField message;// 添加的message部分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A missing extra leaves the thread id at 0, and that 0 is what gets requested.
            mTid = getIntent().getIntExtra("extra_data", 0);
        }
        initUI();
        loadData();
    }

    public void initUI() {
        ListView listView = (ListView) ViewUtil.findView(this, R.id.lvItems);
        activityAdapter = new CommonAdapter<ActivityField>(getLayoutInflater(), new
                ActivityFieldViewCreator());
        View footer = getLayoutInflater().inflate(R.layout.layout_join_activity_button,
                listView, false);
        btnSubmit = (Button) ViewUtil.findViewAndSetClick(footer, R.id.btnSubmit, new
                View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button does nothing until loadData has set poActivity.
                        if (poActivity != null) {
                            if (poActivity.is_apply == 1) {
                                submitCancel();
                            } else {
                                submitJoin();
                            }
                        }
                    }
                });
        // The footer is added before setAdapter, which older ListView versions require. It is not
        // selectable, so only its button reacts to taps.
        listView.addFooterView(footer, null, false);
        listView.setAdapter(activityAdapter);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        mloadingDialog = DialogUtil.getLoadingDialog(this, null);
        new HttpRequester(mloadingDialog).execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                // The query is built by plain concatenation: tid 42 requests activityAppliesUrl
                // followed by tid=42.
                return HttpHelper.createClient(getApplicationContext())
                        .doGet(ApiUrls.activityAppliesUrl + "tid=" + mTid, null);
            }

            @Override
            public void onSuccess(String result) {
                // An empty response leaves the list empty and the button with no effect.
                if (TextUtils.isEmpty(result))
                    return;
                //解析poactivity
                BaseFiled<PoActivity> baseFiled = (BaseFiled<PoActivity>) GsonUtils.parseGeneric(result,
                        new TypeToken<BaseFiled<PoActivity>>() {
                        }.getType());
                if (baseFiled != null) {
                    if (baseFiled.data != null) {
                        poActivity = baseFiled.data;
                        reflashByPoActivity(poActivity);
                    }
                }
            }
        });
    }

    private void reflashByPoActivity(PoActivity poActivity) {
        // The message row is added to poActivity.fieldids itself, so submitJoin's loop over that
        // list includes it; this runs once per load, so only one message row exists.
        List<ActivityField> list = poActivity.fieldids;
        //添加message信息
        message = ActivityField.getMessageField();
        list.add(message);
        activityAdapter.updateData(list);
        activityAdapter.notifyDataSetChanged();
        // is_apply 1 means the user has already signed up, so both the button and the title switch
        // to cancelling.
        btnSubmit.setText(poActivity.is_apply == 1 ? "取消报名" : "我要报名");
        setTopBarTitle(poActivity.is_apply == 1 ? "取消参加" : "我要参加");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is not selectable, so position always falls within the adapter's data set.
        mPosition = position;
        ActivityField field = activityAdapter.getDataSet().get
                (position);
        //是否可编辑
        if (poActivity.is_apply == 1) {
            if (!"message".equals(field.fieldid)) {
                return;
            }
        }
        if ("text".equals(field.formtype) || "textarea".equals(field
                .formtype)) {
            IntentNavigator.startEditText(this, field.myvalue, field.title);
        } else if ("time".equals(field.formtype)) {
            // 获取日历
            Calendar cal = Calendar.getInstance();
            // The picker opens at today's date, not at the field's current value.
            DatePickerDialog mdPickerDialog = new DatePickerDialog(this,
                    mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            mdPickerDialog.show();
        } else if ("city".equals(field.formtype)) {
            IntentNavigator.startPlace(this, field.myvalue);
        } else if ("radio".equals(field.formtype) || "select".equals
                (field.formtype)) {
            IntentNavigator.startSortRadio(this, field.choices,
                    field.title);
        } else if ("checkbox".equals(field.formtype)) {
            IntentNavigator.startMultiChoice(this, field.choices,
                    field.myvalue, field.title);
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int
                dayOfMonth) {
            // monthOfYear counts from 0, hence the +1; months and days are not zero-padded.
            String dateMsg = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            activityAdapter.getDataSet().get(mPosition).myvalue = dateMsg;
            activityAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The three editor request codes all return their value under extra_data, which goes into the
     * row at mPosition; other codes and cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1000:
                case 1001:
                case 1002:
                    String value = data.getStringExtra("extra_data");
                    activityAdapter.getDataSet().get(mPosition).myvalue = value;
                    activityAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Every field except message must have a value; the first empty one stops the submit and is
     * named in the toast.
     */
    private void submitJoin() {
        //判断信息是否填写完整
        final List<ActivityField> fields = poActivity.fieldids;
        for (ActivityField field : fields) {
            if (TextUtils.isEmpty(field.myvalue) && !field.fieldid.equals("message")) {
                ToastUtils.showToast(field.title + "不能为空!");
                return;
            }
        }
        //开始提交数据
        submitDilaog = DialogUtil.getLoadingDialog(this, null);
        new HttpRequester(submitDilaog).execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                // The capacity of 2 is only a starting size; the map grows to hold tid plus one
                // entry per field id, including message.
                ArrayMap<String, String> params = new ArrayMap<>(2);
                params.put("tid", "" + poActivity.tid);
                for (ActivityField field : fields) {
                    params.put(field.fieldid, field.myvalue);
                }
                return HttpHelper.createClient(getApplicationContext())
                        .doPost(ApiUrls.activityAppliesUrl, params);
            }

            @Override
            public void onSuccess(String result) {
                ToastUtils.showToast("参加成功!");
                finish();
            }
        });
    }

    /**
     * Cancelling uses the same URL as joining but sends a PUT with only the thread id and the
     * message text.
     */
    private void submitCancel() {
        submitDilaog = DialogUtil.getLoadingDialog(this, null);
        new HttpRequester(submitDilaog).execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                ArrayMap<String, String> params = new ArrayMap<>(2);
                params.put("tid", "" + poActivity.tid);
                params.put("message", message.myvalue);
                return HttpHelper.createClient(getApplicationContext())
                        .doPut(ApiUrls.activityAppliesUrl, params);
            }

            @Override
            public void onSuccess(String result) {
                ToastUtils.showToast("取消成功!");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed so neither outlives the activity's window.
        super.onDestroy();
        DialogUtil.dismissDialog(mloadingDialog);
        DialogUtil.dismissDialog(submitDilaog);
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
        return R.layout.activity_join;
    }
}
