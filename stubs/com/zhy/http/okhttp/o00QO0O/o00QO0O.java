package com.zhy.http.okhttp.o00QO0O;

import okhttp3.Call;
import okhttp3.Response;

/** Stand-in for okhttputils' string callback, under the names the app calls; answered on the main thread. */
public abstract class o00QO0O {
    /** The request failed: no answer, or an answer that is not a success. */
    public abstract void oQoOQOo(Call call, Response response, Exception e, int id);

    /** The body of a successful answer. */
    public abstract void oQoOQOo(String response, int id);
}
