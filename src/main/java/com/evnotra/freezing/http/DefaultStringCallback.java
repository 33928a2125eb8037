/*
 * Base IRequestCallBack<String> that hands the raw response string through parseResult unchanged,
 * returns false from onError and leaves onSuccess, onCancel and onFinally empty for subclasses.
 */
package com.evnotra.freezing.http;

public abstract class DefaultStringCallback implements IRequestCallBack<String> {

    @Override
    public boolean onError(int code, String msg) {
        return false;
    }

    @Override
    public String parseResult(String response) {
        return response;
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinally() {
    }
}
