// Stand-in for the Kakao share client (a messaging service, not here): gives the intent that
// shares a message template with its arguments, and records it in the log.
package kakao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.kakao.sdk.share.model.SharingResult;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class KakaoLinkClient {
    public static final String TAG = "KakaoLinkClient";
    private static final KakaoLinkClient instance = new KakaoLinkClient();

    public static KakaoLinkClient getInstance() {
        return instance;
    }

    public void sendLink(Context context, int templateId, Map<String, String> templateArgs,
                         Map<String, String> serverCallbackArgs, Function2<SharingResult, Throwable, Unit> callback) {
        Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("template_id", String.valueOf(templateId));
        if (templateArgs != null) {
            uri.appendQueryParameter("template_args", new JSONObject(templateArgs).toString());
        }
        if (serverCallbackArgs != null) {
            uri.appendQueryParameter("server_callback_args", new JSONObject(serverCallbackArgs).toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        Log.i(TAG, "share " + intent.getData());
        // The callback runs at once on the calling thread with an intent built locally; the Kakao
        // SDK first calls its server to check the template, so its callback comes later.
        callback.invoke(new SharingResult(intent), null);
    }
}
