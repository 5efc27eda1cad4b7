/*
 * Bridges a Cordova JavaScript caller to a native scanner screen. execute dispatches the start,
 * stop and noResultsFound actions. start stores the caller's callback, subscribes four listeners
 * on the shared ScannerEventBus, and launches ScannerActivity with the parsed options. Scan events
 * reach JavaScript as OK results kept open, each shaped as an action name plus a value. The two
 * navigation events send a final result and drop all listeners and callbacks. stop clears that
 * state first and then waits for a navigate-back event to answer its own callback.
 */
package com.mitabex.echarge.scanner;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScannerPlugin extends CordovaPlugin {
    private static final String START_ACTION = "start";
    private static final String STOP_ACTION = "stop";
    private static final String SHOW_NO_RESULTS_FOUND_ACTION = "noResultsFound";

    private static final String CAMERA_SCAN_RESULT_ACTION = "CAMERA_SCAN";
    private static final String QR_CODE_SCAN_RESULT_ACTION = "QR_CODE_SCAN";
    private static final String STOP_AND_NAVIGATE_BACK_RESULT_ACTION = "STOP_AND_NAVIGATE_BACK";
    private static final String STOP_AND_NAVIGATE_TO_MANUAL_SEARCH_RESULT_ACTION = "STOP_AND_NAVIGATE_TO_MANUAL_SEARCH";

    /**
     * Listeners are added to and removed from this bus through the lambda fields below, which are
     * created once per plugin instance.
     */
    private ScannerEventBus scannerEventBus = ScannerEventBus.instance();
    /**
     * Callback from the last start call. A navigation event or stop sets it to null, and after
     * that scan results are dropped.
     */
    private CallbackContext scannerCallbackContext;
    /**
     * Callback from stop. Only the navigate-back listener answers it.
     */
    private CallbackContext stopCallbackContext;

    /**
     * setKeepCallback(true) keeps the JavaScript start callback open so every later scan can be
     * delivered on it, for example {"action":"CAMERA_SCAN","value":"<scanned text>"}.
     */
    private ScannerEventBus.OnScan onChargePointScan = (String scannedValue) -> {
        JSONObject action = buildActionWithPayload(CAMERA_SCAN_RESULT_ACTION, scannedValue);
        PluginResult result = new PluginResult(PluginResult.Status.OK, action);
        result.setKeepCallback(true);

        if (this.scannerCallbackContext != null) {
            this.scannerCallbackContext.sendPluginResult(result);
        }
    };

    /**
     * Works like the charge point listener but is tagged QR_CODE_SCAN, so JavaScript can tell the
     * two kinds of scan apart.
     */
    private ScannerEventBus.OnScan onQRCodeScan = (String scannedValue) -> {
        JSONObject action = buildActionWithPayload(QR_CODE_SCAN_RESULT_ACTION, scannedValue);
        PluginResult result = new PluginResult(PluginResult.Status.OK, action);
        result.setKeepCallback(true);

        if (this.scannerCallbackContext != null) {
            this.scannerCallbackContext.sendPluginResult(result);
        }
    };

    /**
     * Ends both the start and the stop callbacks with the same final result, then clears listeners
     * and callbacks so a later start begins from empty state.
     */
    private ScannerEventBus.OnNavigateBack onNavigateBack = () -> {
        JSONObject action = buildActionWithPayload(STOP_AND_NAVIGATE_BACK_RESULT_ACTION, null);
        PluginResult result = new PluginResult(PluginResult.Status.OK, action);
        result.setKeepCallback(false);

        if (this.scannerCallbackContext != null) {
            this.scannerCallbackContext.sendPluginResult(result);
        }

        if (this.stopCallbackContext != null) {
            this.stopCallbackContext.sendPluginResult(result);
        }

        unregisterEventListeners();
    };

    /**
     * Unlike navigate back, this answers only the start callback; a stop callback still held is
     * set to null without a reply.
     */
    private ScannerEventBus.OnNavigateToManualSearch onNavigateToManualSearch = () -> {
        JSONObject action = buildActionWithPayload(STOP_AND_NAVIGATE_TO_MANUAL_SEARCH_RESULT_ACTION, null);
        PluginResult result = new PluginResult(PluginResult.Status.OK, action);
        result.setKeepCallback(false);

        if (this.scannerCallbackContext != null) {
            this.scannerCallbackContext.sendPluginResult(result);
        }

        unregisterEventListeners();
    };

    /**
     * Returning false for any other action name tells Cordova the action is not handled.
     * noResultsFound only asks the bus to show its dialog and never answers its callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (START_ACTION.equals(action)) {
            this.start(parseStartOptions(args), callbackContext);
            return true;
        }

        if (STOP_ACTION.equals(action)) {
            this.stop(callbackContext);
            return true;
        }

        if (SHOW_NO_RESULTS_FOUND_ACTION.equals(action)) {
            this.scannerEventBus.showNoResultsFoundDialog();
            return true;
        }

        return false;
    }

    /**
     * Removes the listeners and sets both callbacks to null, so events that arrive afterwards send
     * nothing.
     */
    private void unregisterEventListeners() {
        this.removeEventListeners();

        this.scannerCallbackContext = null;
        this.stopCallbackContext = null;
    }

    /**
     * Removes all four listeners but leaves the callbacks alone; start relies on this to keep the
     * callback it has just stored.
     */
    private void removeEventListeners() {
        this.scannerEventBus.removeOnChargePointNameFoundListener(this.onChargePointScan);
        this.scannerEventBus.removeOnQRCodeFoundListener(this.onQRCodeScan);
        this.scannerEventBus.removeNavigateBackListener(this.onNavigateBack);
        this.scannerEventBus.removeNavigateBackToManualSearchListener(this.onNavigateToManualSearch);
    }

    public void start(ScannerStartOptions scannerStartOptions, CallbackContext callbackContext) {
        this.scannerCallbackContext = callbackContext;

        // The listeners of an earlier start are removed first, so each result is sent once.
        this.removeEventListeners();
        this.scannerEventBus.addOnChargePointNameFoundListener(this.onChargePointScan);
        this.scannerEventBus.addOnQRCodeFoundListener(this.onQRCodeScan);
        this.scannerEventBus.addNavigateBackListener(this.onNavigateBack);
        this.scannerEventBus.addNavigateBackToManualSearchListener(this.onNavigateToManualSearch);

        // The options reach ScannerActivity as a Serializable extra, which is why the options and
        // translations classes implement Serializable.
        this.cordova.getActivity().runOnUiThread(() -> {
            Context context = this.cordova.getActivity().getApplicationContext();
            Intent intent = new Intent(context, ScannerActivity.class);
            intent.putExtra(ScannerActivity.INTENT_EXTRA_OPTIONS, scannerStartOptions);
            this.cordova.getActivity().startActivity(intent);
        });
    }

    /**
     * Clearing first drops the start callback without sending it a result. The stop callback is
     * answered later by onNavigateBack, if the bus raises that event after stop.
     */
    public void stop(CallbackContext callbackContext) {
        this.unregisterEventListeners();

        // Only the navigate-back listener is re-added so the stop callback is answered once the scanner closes
        this.stopCallbackContext = callbackContext;
        this.scannerEventBus.addNavigateBackListener(this.onNavigateBack);
        this.scannerEventBus.stop();
    }

    /**
     * With a null payload, org.json's put removes the key, so navigation results carry only the
     * action field.
     */
    private JSONObject buildActionWithPayload(String action, String payload) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("value", payload);
        } catch (JSONException e) {}

        return data;
    }

    /**
     * Expects args as [scanInterval, translations object]. Translations are attached before
     * parsing, so the options never hold null translations. If an entry is missing or of the wrong
     * type, the fields not yet read stay null. The interval stays 0 unless both arguments are
     * read, because it is set only after that.
     */
    private ScannerStartOptions parseStartOptions(JSONArray args) {
        ScannerStartOptions scannerStartOptions = new ScannerStartOptions();
        ScannerTranslations scannerStartTranslations = new ScannerTranslations();

        scannerStartOptions.setTranslations(scannerStartTranslations);

        try {
            int scanInterval = args.getInt(0);
            JSONObject translations = args.getJSONObject(1);

            scannerStartOptions.setScanInterval(scanInterval);

            scannerStartTranslations.setTitle(translations.getString("title"));
            scannerStartTranslations.setChargePointName(translations.getString("chargePointName"));
            scannerStartTranslations.setQrCode(translations.getString("qrCode"));
            scannerStartTranslations.setEnterChargePointNameManually(translations.getString("enterChargePointNameManually"));
            scannerStartTranslations.setTurnOnFlashlight(translations.getString("turnOnFlashlight"));
            scannerStartTranslations.setTurnOffFlashlight(translations.getString("turnOffFlashlight"));
            scannerStartTranslations.setNoChargePointNameFoundTitle(translations.getString("noChargePointNameFoundTitle"));
            scannerStartTranslations.setNoChargePointNameFoundMessage(translations.getString("noChargePointNameFoundMessage"));
            scannerStartTranslations.setNoChargePointNameFoundOkButtonText(translations.getString("noChargePointNameFoundOkButtonText"));
        } catch (JSONException e) {}

        return scannerStartOptions;
    }
}
