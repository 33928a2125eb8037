/*
 * Contract for one request as HttpRequester drives it. requestHttp returns the raw body off the UI
 * thread, parseResult turns it into T, and the remaining methods report the outcome on the UI
 * thread.
 */
package com.evnotra.freezing.http;

/**
 * <pre>
 *     Description  : 封装http请求回调类
 * </pre>
 */

public interface IRequestCallBack<T> {

    T parseResult(String result);

    void onSuccess(T t);

    boolean onError(int errorCode, String msg);

    void onFinally();

    void onCancel();

    String requestHttp();
    

   
}
