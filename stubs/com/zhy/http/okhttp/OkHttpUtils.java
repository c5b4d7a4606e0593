package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for okhttputils: a POST of a string body, built step by step, handed to okhttp3 and
 * answered on the main thread.
 */
public final class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts a POST with a string body. */
    public static Builder postString() {
        return new Builder();
    }

    public static final class Builder {
        private String url;
        private String content;
        private MediaType mediaType;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PostCall build() {
            // A null mediaType goes straight to okhttp here, whereas okhttputils falls back to a
            // plain-text type.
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
        public void execute(final StringCallback callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.onError(call, null, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        IOException e = new IOException("HTTP " + response.code());
                        mainHandler.post(() -> callback.onError(call, response, e, 0));
                        return;
                    }
                    String body = response.body().string();
                    // The id is always 0 here, whereas okhttputils passes the id set on its
                    // builder, which this stub lacks.
                    mainHandler.post(() -> callback.onResponse(body, 0));
                }
            });
        }
    }
}
