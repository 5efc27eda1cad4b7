package com.mitabex.echarge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mitabex.echarge.scanner.ScannerActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the part of the app that hosts the plugins, under Robolectric. The app's
 * activity is launched with the link that -Dlink names, Cordova's PluginManager is built from
 * res/xml/config.xml, and each call of -Dcalls ("service action [args]", one after the other) is
 * passed to PluginManager.exec as the page's cordova.exec would. The web view prints each result
 * as the page gets it; the system's part, opening the screens that were started and ending those
 * that finish, is done here too. The camera's pictures are the image file of -Dcamera.image.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaStart {
    private static final long STEP_MILLIS = 50;

    /** Each result as "callbackId status message", with " (kept)" when the callback stays open. */
    public final List<String> results = new ArrayList<>();
    public AppCompatActivity activity;
    public PluginManager pluginManager;
    public ActivityController<ScannerActivity> scanner;
    private int callbackIds;

    @Test
    public void start() throws Exception {
        launch(System.getProperty("link"));
        JSONTokener calls = new JSONTokener(System.getProperty("calls", "").trim());
        while (calls.more()) {
            String service = calls.nextValue().toString();
            String action = calls.nextValue().toString();
            String args = calls.nextValue().toString();
            System.out.println("> " + service + " " + action + " " + args);
            exec(service, action, args, Long.getLong("wait", 3000));
            System.out.println("  screen: " + screen());
        }
    }

    public void launch(String link) {
        // Frames come as the clock runs, as on a device; Robolectric's default moves the clock on at
        // each frame, so the scanner's endless animations would never let the main thread idle.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(AppCompatActivity.class,
                new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link))).setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendPluginResult":
                            print((PluginResult) args[0], (String) args[1]);
                            return null;
                        case "getContext":
                            return activity;
                        case "getPluginManager":
                            return pluginManager;
                        case "getPreferences":
                            return config.getPreferences();
                        default:
                            return null;
                    }
                });
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), config.getPluginEntries());
        pluginManager.init();
    }

    public void exec(String service, String action, String args, long millis) throws InterruptedException {
        pluginManager.exec(service, action, service + ++callbackIds, args);
        run(millis);
    }

    /** Runs the main thread for about that much real time, as the pictures come in real time. */
    public void run(long millis) throws InterruptedException {
        for (long ran = 0; ran < millis; ran += STEP_MILLIS) {
            Thread.sleep(STEP_MILLIS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                scanner = Robolectric.buildActivity(ScannerActivity.class, started).setup();
            }
            if (scanner != null && scanner.get().isFinishing()) {
                scanner.pause().stop().destroy();
                scanner = null;
            }
        }
    }

    /** The texts of the dialog or screen on top. */
    public String screen() {
        if (scanner == null) {
            return "-";
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return "dialog " + texts(dialog.getWindow().getDecorView());
        }
        return "ScannerActivity " + texts(scanner.get().getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private void print(PluginResult result, String callbackId) {
        String line = callbackId + " " + PluginResult.Status.values()[result.getStatus()] + " "
                + result.getMessage() + (result.getKeepCallback() ? " (kept)" : "");
        results.add(line);
        System.out.println("< " + line);
    }
}
