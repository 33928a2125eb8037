/*
 * Sends a new forum thread. showValidateDialog opens the verification dialog, and its result goes
 * to onValidated, which stores it, uploads any images and starts the task. The steps run in a set
 * order: "message" is put into params before execute, onPreExecute on the UI thread adds the other
 * fields, doInBackground sends them in one PUT, and onPostExecute passes the response to
 * handleResult. handleResult closes the loading dialog and reports the thread id or an error
 * message to the callback. params, filled across these steps, carries the request from the UI
 * thread to the background one.
 */
package com.evnotra.freezing.ui.bbs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.evnotra.freezing.entity.PostSort;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.util.BBSImageUploadHelper;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.widget.LoadingDialog;
import com.evnotra.freezing.widget.dialog.ValidateFragmentDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送帖子任务
 */
class SendPostTask extends AsyncTask<Void, Void, String> {
    /**
     * sendSucceed gets the new thread id; sendFailed gets the server's error message.
     */
    interface SendPostCallBack {
        void sendFailed(String errorMsg);

        void sendSucceed(int tid);
    }

    private SendPostCallBack callback;

    private int fid;
    private int typeId;
    private long draftId = 0;
    private String subject;
    private String message;
    private String special;
    private String price;
    private List<String> imageUrls;
    private String activityName;
    private String token;
    private String geetestChallenge, geetestValidate, geetestSeccode; // 防水墙验证
    private int sortId;

    private LoadingDialog progressDialog;
    private CommonAdapter<PostSort> sortAdapter;
    private FragmentActivity activity;
    /**
     * The initial capacity of 2 is only a size hint; the map grows as onPreExecute adds keys.
     */
    private ArrayMap<String, String> params = new ArrayMap<>(2);

    SendPostTask(FragmentActivity activity, Bundle bundles, SendPostCallBack sendPostCallBack) {
        this.activity = activity;
        this.progressDialog = DialogUtil.createLoadingDialog(activity, null);
        this.fid = bundles.getInt("fid");
        this.typeId = bundles.getInt("TypeID");
        this.subject = bundles.getString("subject");
        this.message = bundles.getString("message");
        this.draftId = bundles.getLong("draftid");
        // Only special type 3 sets special and price; for any other value both stay null and
        // onPreExecute sends neither.
        if (bundles.getInt("special") == 3) {
            this.special = "3";
            // The price arrives as an int and is kept as its decimal string, which onPreExecute
            // parses back.
            this.price = bundles.getInt("price") + "";
        }
        // May be null or empty, in which case uploadImagesAndSend skips the upload.
        imageUrls = bundles.getStringArrayList("imgs");
        activityName = bundles.getString("activity");
        this.callback = sendPostCallBack;
    }

    // 显示验证对话框，验证完成后发表帖子
    void showValidateDialog() {
        ValidateFragmentDialog.showValidateDailog(activity, "forum_post_newthread", (token, challenge, validate, seccode) -> {
            onValidated(token, challenge, validate, seccode);
        });
    }

    private void onValidated(String token, String challenge, String validate, String seccode) {
        setToken(token);
        this.geetestChallenge = challenge;
        this.geetestValidate = validate;
        this.geetestSeccode = seccode;
        uploadImagesAndSend();
    }

    /**
     * An AsyncTask runs only once, so one instance can send only one post; a second execute()
     * throws. When the image upload fails, the dialog is closed, a toast is shown and the task is not
     * started.
     */
    private void uploadImagesAndSend() {
        //先上传图片再发表帖子
        progressDialog.show();
        if (CommonUtils.isNotEmpty(imageUrls)) {//有待上传的图片
            BBSImageUploadHelper bbsImageUploadHelper = new BBSImageUploadHelper();
            bbsImageUploadHelper.upload(imageUrls, new BBSImageUploadHelper.OnUploadListener() {
                @Override
                public void uploadSuccess(String uploadedImagBBCodes) {
                    // The BBCode of the uploaded images is appended to the message text, so the
                    // sent message carries the images.
                    params.put("message", message + uploadedImagBBCodes);
                    execute();
                }

                @Override
                public void uploadFailure() {
                    DialogUtil.dismissDialog(progressDialog);
                    DialogUtil.showToast(activity, "发送图片失败,请检查网络");
                }
            });
        } else {//没有图片，直接发表帖子
            params.put("message", message);
            execute();
        }
    }

    //设置token
    private void setToken(String t) {
        this.token = t;
    }

    // 上传并发表主题
    @Override
    protected String doInBackground(Void... params) {
        // Runs off the UI thread; a null result is treated by handleResult as a network failure.
        String result = HttpHelper.createClient(activity).doPut(ApiUrls.threadAddUrl, this.params);
        Log.d("SendPostTask", "doInBackground-->" + result);
        return result;
    }

    @Override
    protected void onPreExecute() {
        params.put("fid", String.valueOf(fid));
        params.put("typeid", String.valueOf(typeId));
        params.put("duedate", String.valueOf(0));
        if (sortId != 0)
            params.put("sortid", String.valueOf(sortId));
        params.put("subject", subject);
        if (!TextUtils.isEmpty(activityName))
            params.put("activity", activityName);
        Log.d("SendPostTask", "fid-->" + fid + "   typeid-->" + typeId + "   s_sortid-->" + sortId + "   s_subject-->" + subject + "message-->" + message);
        // Index 0 of the sort list is skipped, and each later entry is sent under its identifier
        // with a missing value sent as "". For example entries [first, color=red, size=null] add
        // color=red and size="".
        if (sortId != 0 && sortAdapter.getDataSet() != null && sortAdapter.getDataSet().size() > 1) {
            params.put("sortid", String.valueOf(sortId));
            for (int i = 1; i < sortAdapter.getDataSet().size(); i++) {
                params.put(sortAdapter.getDataSet().get(i).identifier, TextUtils.isEmpty(sortAdapter.getDataSet().get(i).value) ? "" : sortAdapter.getDataSet().get(i).value);
                Log.d("SendPostTask", "identifier-->" + sortAdapter.getDataSet().get(i).value);
            }
        }
        Log.d("SendPostTask", "s_special-->" + special + "       s_price-->" + price);
        if (null != special && special.length() > 0)
            params.put("special", special);
        // The price sent is the entered price divided by 1.2 and rounded: 120 becomes 100, and 100
        // becomes 83.33, which rounds to 83.
        if (null != price && price.length() > 0)
            params.put("price", Math.round(Integer.parseInt(price) / 1.2) + "");
        if (null != token && token.length() > 0)
            params.put("token", token);

        if (!TextUtils.isEmpty(geetestChallenge))
            params.put("geetest_challenge", geetestChallenge);

        if (!TextUtils.isEmpty(geetestValidate))
            params.put("geetest_validate", geetestValidate);

        if (!TextUtils.isEmpty(geetestSeccode))
            params.put("geetest_seccode", geetestSeccode);
        // Once copied into params, the token and verification fields are reset to empty; the
        // request uses the copies held in params.
        this.token = "";
        this.geetestChallenge = "";
        this.geetestValidate = "";
        this.geetestSeccode = "";
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);

    }

    protected void handleResult(String result) {

        super.onPostExecute(result);
        // The dismiss is skipped while the activity is finishing.
        if (!activity.isFinishing()) DialogUtil.dismissDialog(progressDialog);

        if (result != null) {
            int status = JsonUtils.getErrorCode(result);
            // Code 0 means success, but the callback fires only when data.tid is nonzero, and a
            // malformed body only prints the stack trace, so neither case reaches the callback.
            if (status == 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    obj = obj.getJSONObject("data");
                    int p_tid = obj.getInt("tid");
                    if (p_tid != 0) {
                        callback.sendSucceed(p_tid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // For code 2061 the image-posting setting is fetched again before the failure is
                // reported.
                if (status == 2061) {
                    // 刷新图片限制
                    refreshPostImgSetting();
                }
                callback.sendFailed(JsonUtils.getErrorMessage(result));
            }
        } else {
            // A null response shows a toast and calls neither callback method.
            DialogUtil.showToast(activity, "发送失败,请检查网络");
        }
    }

    // 刷新一次图片限制
    private void refreshPostImgSetting() {
        // Fire-and-forget GET that reads the boolean postimg from the response's data field and
        // stores it in preferences. An empty response or a parse failure leaves the stored value
        // as it was, and onError changes nothing.
        new HttpRequester(null).execute(activity, new DefaultStringCallback() {

            @Override
            public String requestHttp() {
                return HttpHelper.createClient(activity).doGet(ApiUrls.checkPostImgUrl, null);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject obj = JsonUtils.parseJsonObject(JsonUtils.getDataField(response));
                    boolean canPostImage = obj.getBoolean("postimg");
                    PreferenceManager.getInstance().setPostImageLimit(canPostImage);
                } catch (Exception e) {

                }
            }

            @Override
            public boolean onError(int code, String msg) {
                return true;
            }
        });
    }


}
