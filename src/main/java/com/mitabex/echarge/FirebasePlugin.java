/*
 * Cordova plugin that sets up Firebase when loaded and relays dynamic links to JavaScript. Once
 * JavaScript registers a callback through execute, the launch intent and each later new intent are
 * handed to the worker, which answers on that callback.
 */
package com.mitabex.echarge;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class FirebasePlugin extends CordovaPlugin {
    private FirebaseDynamicLinksWorker dynamicLinksWorker = new FirebaseDynamicLinksWorker();
    private CallbackContext dynamicLinkCallback;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        FirebaseApp.initializeApp(cordova.getActivity());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents that arrive before JavaScript registers are ignored, because there is no
        // callback to answer on.
        if (dynamicLinkCallback != null) {
            dynamicLinksWorker.respondWithDynamicLink(intent, dynamicLinkCallback);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("onDynamicLinkReceived".equals(action)) {
            dynamicLinkCallback = callbackContext;
            dynamicLinksWorker.respondWithDynamicLink(cordova.getActivity().getIntent(), dynamicLinkCallback);
            return true;
        }
        // Any other action returns false, which Cordova reports as an unknown action.
        return false;
    }
}
