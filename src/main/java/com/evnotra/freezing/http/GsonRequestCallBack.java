/*
 * Base IRequestCallBack that parses the response body into the type from responseType with a new
 * Gson instance. Every other callback is a no-op, and onError returns false, so HttpRequester's
 * default error toast still shows.
 */
package com.evnotra.freezing.http;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * <pre>
 *     Description  : 使用{@link Gson} 解析返回的json
 * </pre>
 */
public abstract class GsonRequestCallBack<T> implements IRequestCallBack<T> {

    @Override
    public T parseResult(String result) {
        // Keeps the unparsed body; a Gson parse exception is not caught here and propagates to
        // HttpRequester, which catches it.
        this.rawResponse = result;
        return new Gson().fromJson(result, responseType());
    }

    /**
     * Must give the full generic type, for example from a TypeToken's getType(), because T is
     * erased at runtime.
     */
    @NonNull
    public abstract Type responseType();

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public boolean onError(int errorCode, String msg) {
        return false;
    }

    @Override
    public void onFinally() {
    }

    @Override
    public void onCancel() {
    }

    private String rawResponse;
}
