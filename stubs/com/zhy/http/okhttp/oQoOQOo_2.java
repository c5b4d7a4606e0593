package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for okhttputils, under the names the app calls: a POST of a string body, built step
 * by step, handed to okhttp3 and answered on the main thread.
 */
public final class oQoOQOo_2 {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts a POST with a string body. */
    public static Builder o00QO0O() {
        return new Builder();
    }

    public static final class Builder {
        private String url;
        private String content;
        private MediaType mediaType;

        public Builder oQoOQOo(String url) {
            this.url = url;
            return this;
        }

        public Builder o00QO0O(String content) {
            this.content = content;
            return this;
        }

        public Builder oQoOQOo(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PostCall oQoOQOo() {
            return new PostCall(new Request.Builder().url(url)
                    .post(RequestBody.create(mediaType, content)).build());
        }
    }

    public static final class PostCall {
        private final Request request;

        PostCall(Request request) {
            this.request = request;
        }

        /** Sends the request; the callback hears the answer on the main thread. */
        public void o00QO0O(final com.zhy.http.okhttp.o00QO0O.o00QO0O callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.oQoOQOo(call, null, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        IOException e = new IOException("HTTP " + response.code());
                        mainHandler.post(() -> callback.oQoOQOo(call, response, e, 0));
                        return;
                    }
                    String body = response.body().string();
                    mainHandler.post(() -> callback.oQoOQOo(body, 0));
                }
            });
        }
    }
}
