package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Stand-in for okhttputils' string callback; answered on the main thread. */
public abstract class StringCallback {
    /** The request failed: no answer, or an answer that is not a success. */
    public abstract void onError(Call call, Response response, Exception e, int id);

    /** The body of a successful answer. */
    public abstract void onResponse(String response, int id);
}
