/*
 * Checks, through the CordovaStart host, two cases for onDynamicLinkReceived. A callback kept by
 * that action gets the dynamic link of the launching intent and then that of a later intent passed
 * to onNewIntent. A launch with no link answers nothing at all.
 */
package com.mitabex.echarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebasePluginTest {
    private final CordovaStart host = new CordovaStart();

    @Test
    public void dynamicLinksOfTheLaunchAndOfLaterIntentsReachTheKeptCallback() throws Exception {
        host.launch("https://example.page.link/?link=https://example.com/cp/A1&amv=12305");
        // The host builds callback ids from the service name and a running count, so this first
        // exec is FirebasePlugin1, the id both results must carry.
        host.exec("FirebasePlugin", "onDynamicLinkReceived", "[]", 50);
        host.pluginManager.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.page.link/?link=https://example.com/cp/B2")));
        // Gives the main thread time to deliver the second link before the results are counted.
        host.run(50);

        assertEquals(2, host.results.size());
        // The message is JSON, which escapes each slash as \/, so the pattern needs \\\\/ to match
        // it; the click time varies, hence \\d+.
        assertTrue(host.results.get(0).matches("FirebasePlugin1 OK \\{\"deepLink\":\"https:\\\\/\\\\/example.com\\\\/cp\\\\/A1\","
                + "\"clickTimestamp\":\\d+,\"minimumAppVersion\":12305} \\(kept\\)"));
        // This link has no amv parameter, so the stub reports minimumAppVersion 0.
        assertTrue(host.results.get(1).matches("FirebasePlugin1 OK \\{\"deepLink\":\"https:\\\\/\\\\/example.com\\\\/cp\\\\/B2\","
                + "\"clickTimestamp\":\\d+,\"minimumAppVersion\":0} \\(kept\\)"));
    }

    @Test
    public void anIntentWithNoLinkSendsNothing() throws Exception {
        host.launch(null);
        host.exec("FirebasePlugin", "onDynamicLinkReceived", "[]", 50);

        assertTrue(host.results.isEmpty());
    }
}
