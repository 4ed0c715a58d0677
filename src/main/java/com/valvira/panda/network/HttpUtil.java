/*
 * Wraps one prepared GET request and runs it on a single static OkHttpClient, either blocking with
 * syncGet or queued with asyncGet. The nested Builder is the only way to make an instance: it
 * takes the url, copies any headers and fixes the method to GET. Because the client is shared, all
 * instances use one connection pool and dispatcher. Each instance keeps its Request and starts a
 * new call on every run.
 */
package com.valvira.panda.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests on the one shared OkHttp client.
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private final Request request;

    private HttpUtil(Request request) {
        this.request = request;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * The response body, or "" when the request fails.
     */
    public String syncGet() {
        try (Response resp = client.newCall(request).execute()) {
            // The body comes back for any status, including 404 or 500, since the status is not
            // checked here.
            return resp.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * success gets the body of a successful response on OkHttp's thread; error gets the reason of a
     * failure or an error status.
     */
    public void asyncGet(final AsyncRespHandlerCallback success, final AsyncRespHandlerCallback error) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null message becomes the text "null" through String.valueOf.
                error.call(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases its connection whichever branch runs.
                try (Response resp = response) {
                    if (resp.isSuccessful()) {
                        success.call(resp.body().string());
                    } else {
                        // An error status reaches error as its number, for example "500".
                        error.call(String.valueOf(resp.code()));
                    }
                } catch (IOException e) {
                    error.call(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    public static class Builder {
        private final Request.Builder builder;

        public Builder(String url) {
            builder = new Request.Builder().url(url);
        }

        public Builder setHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            return this;
        }

        public HttpUtil build() {
            return new HttpUtil(builder.get().build());
        }
    }
}
