/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and reports each outcome to
 * native code, tagged with the caller's request id. A failure passes the exception text to
 * nativeOnFailure. A response is flattened into a status line plus header lines and passed with
 * the body bytes to nativeOnResponse.
 */
package org.cocos2dx.lib;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Cocos2dxHttpClient {
    /**
     * Zero read and write timeouts disable those per-operation limits, so each request is bounded
     * only by the call timeout set in enqueueRequest.
     */
    private static final OkHttpClient _httpClient = new OkHttpClient.Builder()
      .readTimeout(0, TimeUnit.SECONDS)
      .writeTimeout(0, TimeUnit.SECONDS)
      .build();

    public static void enqueueRequest(Request request, int timeoutInSeconds, long requestId) {
        Call call = _httpClient.newCall(request);
        // This bounds the whole call, body included; a value of 0 means no limit in OkHttp.
        call.timeout().timeout(timeoutInSeconds, TimeUnit.SECONDS);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                nativeOnFailure(requestId, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StringBuilder headerBuilder = new StringBuilder();
                // For code 200 and one header Content-Type: text/plain, this builds "HTTP/1.1
                // 200\nContent-Type: text/plain".
                headerBuilder.append(String.format("HTTP/1.1 %d", response.code()));
                for (Pair<? extends String, ? extends String> pair : response.headers()) {
                    headerBuilder.append(String.format("\n%s: %s", pair.getFirst(), pair.getSecond()));
                }
                // bytes() reads the entire body into memory before the native handoff.
                nativeOnResponse(requestId, response.code(), headerBuilder.toString(), response.body().bytes());
            }
        });
    }

    private static native void nativeOnFailure(long requestId, String error);

    private static native void nativeOnResponse(long requestId, int code, String header, byte[] body);
}
