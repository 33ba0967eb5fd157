/*
 * Delivers incoming links to the script layer: Firebase dynamic links read from an intent, and a
 * deferred link reported from elsewhere. Until the script side calls jsInitialize, opened links
 * are queued and pulled one at a time, and the deferred link is only stored. After that, both
 * kinds are pushed straight to script callbacks. Kakao template links are also sent from here,
 * with their JSON argument strings converted to string maps first.
 */
package org.cocos2dx.javascript;

import kakao.KakaoLinkClient;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.kakao.sdk.share.model.SharingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLink {
    public static final String TAG = "DynamicLink";
    public static AppActivity myActivity;

    /**
     * FIFO buffer of links that arrived before script initialization.
     */
    private static ArrayList<String> openedDynamicLinks = new ArrayList();
    /**
     * Nothing here resets this flag, and setting it does not flush the queue, so the script side
     * has to drain buffered links itself.
     */
    private static boolean jsInitialized = false;
    private static String facebookDeferredLink = "";

    public static void eraseFacebookDeferredLink() {
        facebookDeferredLink = "";
    }

    public static String getFacebookDeferredLink() {
        return facebookDeferredLink;
    }

    /**
     * Removes and returns the oldest buffered link, or "" when the queue is empty. For example, a
     * queue [a, b] yields a, then b, then "".
     */
    public static String getOpenedDynamicLink() {
        if (openedDynamicLinks.size() > 0) {
            return openedDynamicLinks.remove(0);
        } else {
            return "";
        }
    }

    public static void handleOpenedDynamicLink(String linkString) {
        if (jsInitialized == true) {
            ArrayList parameters = new ArrayList();
            parameters.add(JSCallback.escapeString(linkString));
            JSCallback.invokeMethod("DynamicLink.onDynamicLinkOpened", parameters);
        } else {
            openedDynamicLinks.add(linkString);
        }
    }

    public static void jsInitialize() {
        jsInitialized = true;
    }

    public static HashMap<String, String> jsonStringToMap(String jsonString) {
        JSONObject json = null;
        HashMap<String, String> map = null;
        try {
            // Malformed JSON returns null rather than an empty map.
            json = new JSONObject(jsonString);
            map = new HashMap<String, String>();

            Iterator<String> keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                String value = json.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(DynamicLink.TAG, "failed to parse json string: " + jsonString);
            e.printStackTrace();
            return null;
        }
        return map;
    }

    public static void onFacebookDeferredLink(String deeplinkURLString) {
        // The link is stored even when it is forwarded, so the getter keeps returning it until it
        // is erased.
        facebookDeferredLink = deeplinkURLString;
        if (jsInitialized == true) {
            ArrayList parameters = new ArrayList();
            parameters.add(JSCallback.escapeString(deeplinkURLString));
            JSCallback.invokeMethod("DynamicLink.onFacebookDeferredLink", parameters);
        }
    }

    public static void sendKakaoLinkWithTemplateIdAndTemplateArgsAndServerCallbackJson(
        final int templateId,
        final String templateArgsJson,
        final String serverCallbackArgsJson
    ) {
        HashMap<String, String> templateArgs = jsonStringToMap(templateArgsJson);
        HashMap<String, String> serverCallbackArgs = jsonStringToMap(serverCallbackArgsJson);

        // Either map is null when its JSON string failed to parse.
        KakaoLinkClient.getInstance().sendLink(myActivity, templateId, templateArgs, serverCallbackArgs, new Function2<SharingResult, Throwable, Unit>() {
            @Override
            public Unit invoke(SharingResult sharingResult, Throwable error) {
                // Only a result with no error opens the intent it carries; errors are dropped
                // silently.
                if (error == null && sharingResult != null) {
                    Intent intent = sharingResult.getIntent();
                    myActivity.startActivity(intent);
                }
                // Returning null satisfies the Kotlin Unit return type of Function2.
                return null;
            }
        });
    }

    public static void testIfFirebaseDynamicLink(Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(myActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri link = null;
                        // An intent that is not a dynamic link gives null data or a null link, and
                        // nothing is handled.
                        if (pendingDynamicLinkData != null) {
                            link = pendingDynamicLinkData.getLink();
                        }
                        if (link != null) {
                            DynamicLink.handleOpenedDynamicLink(link.toString());
                        }
                    }
                })
                .addOnFailureListener(myActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(DynamicLink.TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }
}
