/*
 * Turns an Android intent into a JSON description of a Firebase dynamic link and pushes it to a
 * Cordova JavaScript callback. The lookup is asynchronous: Firebase resolves its task later, and
 * only then does the continuation build the JSON and send it.
 */
package com.mitabex.echarge;

import android.content.Intent;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDynamicLinksWorker {
    private static final String TAG = "FirebaseDynamicLinks";

    public void respondWithDynamicLink(Intent intent, CallbackContext dynamicLinkCallback) {
        // The call returns at once; the continuation below runs once Firebase has read the link
        // data carried by the intent.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .continueWith(new Continuation<PendingDynamicLinkData, JSONObject>() {
                    @Override
                    public JSONObject then(Task<PendingDynamicLinkData> task) throws JSONException {
                        // If the lookup task failed, getResult throws, so the continuation ends as
                        // a failed task and nothing reaches the callback.
                        PendingDynamicLinkData pendingDynamicLinkData = task.getResult();
                        // An intent with no dynamic link gives null, and there is nothing to send.
                        if (pendingDynamicLinkData == null) {
                            return null;
                        }
                        JSONObject link = new JSONObject();
                        // The JSON holds three fields: the deep link itself, when it was clicked,
                        // and the lowest app version the link asks for.
                        link.put("deepLink", pendingDynamicLinkData.getLink());
                        link.put("clickTimestamp", pendingDynamicLinkData.getClickTimestamp());
                        link.put("minimumAppVersion", pendingDynamicLinkData.getMinimumAppVersion());
                        // Use callback if exists to allow listening for dynamic links with onNewIntent()
                        if (dynamicLinkCallback != null) {
                            PluginResult result = new PluginResult(PluginResult.Status.OK, link);
                            result.setKeepCallback(true); // keep plugin callback for next dynamic links
                            dynamicLinkCallback.sendPluginResult(result);
                        }
                        return link;
                    }
                });
    }
}
