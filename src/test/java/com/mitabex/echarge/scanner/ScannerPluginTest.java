package com.mitabex.echarge.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.mitabex.echarge.CordovaStart;
import com.mitabex.echarge.R;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScannerPluginTest {
    /**
     * Only these keys are given, so they are all the texts a test can expect on the screen; the
     * flashlight texts show only in the test that turns the flash feature on.
     */
    private static final String TRANSLATIONS = "{\"title\":\"Scan\",\"chargePointName\":\"Name\","
            + "\"qrCode\":\"QR code\",\"enterChargePointNameManually\":\"Search manually\","
            + "\"turnOnFlashlight\":\"Flashlight on\",\"turnOffFlashlight\":\"Flashlight off\","
            + "\"noChargePointNameFoundTitle\":\"Nothing found\",\"noChargePointNameFoundMessage\":\"Try again\","
            + "\"noChargePointNameFoundOkButtonText\":\"OK\"}";

    /**
     * JUnit makes a new instance for each test, so each test has its own host and its callback ids
     * start again at 1.
     */
    private final CordovaStart host = new CordovaStart();

    @Before
    public void launch() {
        // Default picture, used when a test calls start through exec directly, as the missing-key
        // test does.
        System.setProperty("camera.image", "src/test/resources/pictures/blank.png");
        host.launch(null);
    }

    @After
    public void closeScanner() throws InterruptedException {
        // Ends any screen left open; the 100 ms lets the host's run loop see it finishing and
        // destroy it.
        host.exec("ScannerPlugin", "stop", "[]", 100);
    }

    private void start(String picture, long millis) throws InterruptedException {
        System.setProperty("camera.image", "src/test/resources/pictures/" + picture);
        host.exec("ScannerPlugin", "start", "[500," + TRANSLATIONS + "]", millis);
    }

    /**
     * Needs host.scanner to be set, which happens only after the start has run for at least one 50
     * ms step.
     */
    private <T extends View> T view(int id) {
        return host.scanner.get().findViewById(id);
    }

    @Test
    public void startOpensTheScannerWithTheTranslationsAndAPictureWithNothingSendsNothing() throws Exception {
        start("blank.png", 1500);

        // Texts come in the depth-first order of the view tree, and hidden or empty views are left
        // out.
        assertEquals("ScannerActivity [Scan, QR code, Name, Search manually]", host.screen());
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void textInThePictureIsSentAsCameraScan() throws Exception {
        start("charge_point_name.png", 2000);

        assertEquals("ScannerPlugin1 OK {\"action\":\"CAMERA_SCAN\",\"value\":\"MTX-E1234\"} (kept)",
                host.results.get(0));
    }

    @Test
    public void codeInThePictureIsSentAsQrCodeScan() throws Exception {
        start("qr_code.png", 1000);

        // The value is the whole text of the code, with JSON's escaped slashes.
        assertEquals("ScannerPlugin1 OK {\"action\":\"QR_CODE_SCAN\",\"value\":\"https:\\/\\/example.com\\/cp\\/MTX-E1234\"} (kept)",
                host.results.get(0));
    }

    @Test
    public void closeAndSearchManuallyEndTheStartCallback() throws Exception {
        // The close click answers the first start's callback, ScannerPlugin1; the run that follows
        // lets the host destroy the screen, so the second start opens a fresh one under
        // ScannerPlugin2.
        start("blank.png", 100);
        view(R.id.icon_close_scanner).performClick();
        host.run(100);
        start("blank.png", 100);
        view(R.id.text_search_manually).performClick();
        host.run(100);

        // Neither result has "(kept)", so each click ended its start callback.
        assertEquals(List.of("ScannerPlugin1 OK {\"action\":\"STOP_AND_NAVIGATE_BACK\"}",
                "ScannerPlugin2 OK {\"action\":\"STOP_AND_NAVIGATE_TO_MANUAL_SEARCH\"}"), host.results);
        assertNull(host.scanner);
    }

    @Test
    public void closingEndsTheScreensTimerThreadAndScanBar() throws Exception {
        // Threads that already exist are recorded, so that only timer threads made by this start
        // are checked.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        start("blank.png", 500);
        View bar = view(R.id.view_scan_indicator_bar);
        host.exec("ScannerPlugin", "stop", "[]", 100);
        // The bar's position is read after the stop; if it has not moved after 200 more ms, its
        // animation has ended.
        float barY = bar.getTranslationY();
        host.run(200);

        assertEquals(barY, bar.getTranslationY(), 0);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number; each new one gets up to a
            // second to end.
            if (!threads.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void startingAgainSendsEachScanOnce() throws Exception {
        // With 0 ms the host's run loop does not run a single step, so the started screen stays
        // queued for the next line to discard.
        start("blank.png", 0);
        // The first start's screen is left unopened, so one screen runs, under both starts.
        shadowOf(host.activity).getNextStartedActivity();
        start("blank.png", 100);
        // The scan is sent straight through the event bus. No run follows, so the result must be
        // delivered during this call, and only to the second start's callback.
        ScannerEventBus.instance().qrCodeFound("A1");

        assertEquals(List.of("ScannerPlugin2 OK {\"action\":\"QR_CODE_SCAN\",\"value\":\"A1\"} (kept)"), host.results);
    }

    @Test
    public void flashlightButtonTogglesTheTorchWithItsIconAndText() throws Exception {
        // Reports a camera flash, which the flashlight button needs before its text shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start("blank.png", 100);
        ViewGroup button = view(R.id.button_toggle_flashlight);
        CameraView camera = view(R.id.surface_camera);
        ImageView icon = view(R.id.icon_toggle_flashlight);

        // Each click toggles between TORCH and OFF; while the torch is on, the icon shows it on
        // and the text offers to turn it off.
        button.performClick();
        assertEquals(Flash.TORCH, camera.getFlash());
        assertEquals(R.drawable.ic_flashlight_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("ScannerActivity [Scan, QR code, Name, Flashlight off, Search manually]", host.screen());

        button.performClick();
        assertEquals(Flash.OFF, camera.getFlash());
        assertEquals(R.drawable.ic_flashlight_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("ScannerActivity [Scan, QR code, Name, Flashlight on, Search manually]", host.screen());
    }

    @Test
    public void choosingATabChangesTheIllustration() throws Exception {
        start("blank.png", 100);
        TabLayout tabs = view(R.id.tab_layout_scan_options);
        ImageView illustration = view(R.id.image_scan_indicator);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The click above goes through TabLayout's only child, the strip of tab views, so child 1
        // is the second tab, which shows the text illustration.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.scanner_text_illustration, shadowOf(illustration.getDrawable()).getCreatedFromResId());

        // Clicking the illustration returns to the first tab.
        illustration.performClick();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.scanner_qr_illustration, shadowOf(illustration.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stopClosesTheScreenAndAnswersTheStopCallback() throws Exception {
        start("blank.png", 100);
        // Stop answers its own callback, ScannerPlugin2; the start callback gets nothing, so there
        // is exactly one result.
        host.exec("ScannerPlugin", "stop", "[]", 100);

        assertEquals(List.of("ScannerPlugin2 OK {\"action\":\"STOP_AND_NAVIGATE_BACK\"}"), host.results);
        assertNull(host.scanner);
    }

    @Test
    public void noResultsFoundShowsTheDialogThatOkCloses() throws Exception {
        start("blank.png", 100);
        host.exec("ScannerPlugin", "noResultsFound", "[]", 100);
        // screen() gives the showing dialog ahead of the scanner screen.
        assertEquals("dialog [Nothing found, Try again, OK]", host.screen());

        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownActionIsAnsweredAsInvalid() throws Exception {
        // With 0 ms no run step happens, so the answer comes during exec itself; the message is a
        // JSON string, hence the quotes.
        host.exec("ScannerPlugin", "scan", "[]", 0);

        assertEquals(List.of("ScannerPlugin1 INVALID_ACTION \"Invalid action\""), host.results);
    }

    @Test
    public void translationsKeepWhatWasReadBeforeAMissingKey() throws Exception {
        // Only title and chargePointName are given; the screen keeps these two and shows no text
        // from the keys after them.
        host.exec("ScannerPlugin", "start", "[500,{\"title\":\"Scan\",\"chargePointName\":\"Name\"}]", 100);

        assertEquals("ScannerActivity [Scan, Name]", host.screen());
    }
}
