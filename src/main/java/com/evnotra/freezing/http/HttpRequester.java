/*
 * Runs one request per execute call on AsyncTask's thread pool. On the UI thread it shows the
 * optional loading dialog and checks connectivity. On a background thread it calls requestHttp and
 * parseResult on the callback. Back on the UI thread it dismisses the dialog and calls onSuccess
 * or onError, or onCancel if the task was cancelled. Error codes are read from the raw body with
 * JsonUtils, and onFinally runs after every completed request but not after a cancellation.
 */
package com.evnotra.freezing.http;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evnotra.freezing.util.Constant;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.NetworkUtil;
import com.evnotra.freezing.widget.LoadingDialog;

/**
 * <pre>
 *     Description  : 封装网络请求类
 *         	异步任务执行网络请求
 * 			解析Object类型结果
 * 			封装错误处理逻辑
 * </pre>
 */

public class HttpRequester {
    /**
     * Holds only the most recent task; each execute replaces it.
     */
    private RequestTask task;
    private LoadingDialog dialog;

    public HttpRequester(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public void execute(Context context, IRequestCallBack callBack) {
        // An AsyncTask runs at most once, so each call builds a new task; THREAD_POOL_EXECUTOR
        // lets several requests run in parallel instead of queueing on the default serial
        // executor.
        task = new RequestTask(context, dialog, callBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

     
    }

   
    private class RequestTask extends AsyncTask<Void, Void, String> {
    	
    	LoadingDialog dialog = null;
    	private boolean connected = true;
    	private Object result;
    	private Context context;
    	IRequestCallBack callBack;
    	
    	

    	
		RequestTask(Context context,LoadingDialog dialog,IRequestCallBack callBack){
			this.dialog = dialog;
			this.context= context;
			this.callBack= callBack;
		}
		
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dialog!=null) dialog.show();
                       
            // Checked on the UI thread before the background step; when false, fetchInBackground
            // skips the request and returns null, which handleResult reports as no network.
            connected = NetworkUtil.isNetworkAvailable(context);
        }

    	@Override
        protected String doInBackground(Void... params) {
            return fetchInBackground(params);
        }
    	
        @Override
        protected void onCancelled(String s) {
            handleCancel(s);
        }

        @Override
        protected void onPostExecute(String responce) {
        	
            handleResult(responce);
        }

       

         /**
          * Runs off the UI thread and stores the parsed object in result, which handleResult reads
          * on the UI thread after AsyncTask delivers the response.
          */
         protected String fetchInBackground(Void... params) {
             String responce = null;
            if (connected) {
            	responce= callBack.requestHttp();
                
                // A reply with error code 0 that fails to parse counts as error 1705, as a body
                // that is not JSON does, so onSuccess never gets a null result.
                try {
                    result = callBack.parseResult(responce);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-zero code is kept as it is, so the server's own error code and message
                    // still reach onError.
                    if (JsonUtils.getErrorCode(responce) == 0) {
                        responce = JsonUtils.buildErrorJson(Constant.HTTP_ERROR_CODE.DATA_FORMAT_ERROR, "服务器异常，请反馈给造造!");
                    }
                }
            }
            // Returns the raw body or the substituted error JSON, not the parsed object; null
            // means there was no network or no reply.
            return responce;
        }

        protected void handleCancel(String s) {
        	DialogUtil.dismissDialog(dialog);
        	
            callBack.onCancel();
            super.onCancelled(s);
        }


	protected void handleResult(String s) {
		DialogUtil.dismissDialog(dialog);
		
		super.onPostExecute(s);

		 if (s != null) {
			 // Code 0 means success. For example, a body the parser rejected while carrying code 0
			 // arrives here as the DATA_FORMAT_ERROR JSON and goes to onError.
			 int error_code = JsonUtils.getErrorCode(s);
            if (error_code == 0) {
            	callBack.onSuccess(result);
            } else {
                //允许用户进行拦截错误码，之后统一处理
            	boolean alreadyHandled =  callBack.onError(error_code,JsonUtils.getErrorMessage(s));
            	// A true return from onError skips the toast; the four login and token codes also
            	// skip it even when onError returns false.
            	if(alreadyHandled){
            		
            	}else if(error_code==Constant.ErrorCode.UNLOGIN || error_code == Constant.ErrorCode.UNEXISTS || error_code==Constant.ErrorCode.ACCESSTOKEN_INVALUEABLE || error_code == Constant.ErrorCode.ACCESSTOKEN_OVERTIME){
            		
            	}else{
            		Toast.makeText(context, "(" + error_code + ")" + JsonUtils.getErrorMessage(s), Toast.LENGTH_SHORT).show();

            	}
            }
        } else {
        	// A null body becomes NO_NETWORK_AVAILABLE when the earlier check failed and
        	// CAN_NOT_CONTECT_TO_SERVER otherwise, and onError gets an empty message.
        	int error_code = Constant.ErrorCode.CAN_NOT_CONTECT_TO_SERVER;
        	if( !connected ){
        		error_code = Constant.ErrorCode.NO_NETWORK_AVAILABLE;
        	}
        	//允许用户进行拦截错误码，之后统一处理
        	boolean alreadyHandled =  callBack.onError(error_code,"");
        	if(alreadyHandled){
        		
        	}else{
        		Toast.makeText(context, "服务器出错或无法连接到网络", Toast.LENGTH_SHORT).show();
        	}
            
        }
		 // Runs once onSuccess or onError returns, on every completed path.
		 callBack.onFinally();
		 
	}

       
    }


}
