/*
 * Process-wide singleton that passes scanner events between the scanner screen and other code
 * through six listener lists, one per event. Each fire method calls the listeners in its list
 * synchronously, on the caller's thread and in registration order. Registration and the two
 * scan-result methods are package-private, while stop, the no-results event and the two navigation
 * events can be fired from outside the package. The lists are synchronized wrappers that accept
 * duplicates.
 */
package com.mitabex.echarge.scanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScannerEventBus {
    /**
     * Created eagerly when the class loads, so every caller of instance() shares the same lists.
     */
    private static final ScannerEventBus INSTANCE = new ScannerEventBus();

    private final List<OnScan> chargePointNameOnScanListeners;
    private final List<OnScan> qrCodeOnScanListeners;
    private final List<OnStop> stopListeners;
    private final List<OnNoResultsFound> onNoResultsFoundListeners;
    private final List<OnNavigateToManualSearch> onNavigateToManualSearchListeners;
    private final List<OnNavigateBack> onNavigateBackListeners;

    public static ScannerEventBus instance() {
        return INSTANCE;
    }

    private ScannerEventBus() {
        // Each list wraps an ArrayList in a synchronized view, so single adds and removes from
        // different threads do not interleave.
        this.chargePointNameOnScanListeners = Collections.synchronizedList(new ArrayList<>());
        this.qrCodeOnScanListeners = Collections.synchronizedList(new ArrayList<>());
        this.stopListeners = Collections.synchronizedList(new ArrayList<>());

        this.onNoResultsFoundListeners = Collections.synchronizedList(new ArrayList<>());
        this.onNavigateToManualSearchListeners = Collections.synchronizedList(new ArrayList<>());
        this.onNavigateBackListeners = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Passes the text to each listener added through addOnChargePointNameFoundListener; with no
     * listeners the call does nothing.
     */
    void chargePointNameTextFound(String text) {
        for (OnScan listener : this.chargePointNameOnScanListeners)
            listener.result(text);
    }

    void qrCodeFound(String qrCode) {
        for (OnScan onScan : qrCodeOnScanListeners)
            onScan.result(qrCode);
    }

    /**
     * ScannerActivity is registered here only while resumed, so firing stop finishes it then and
     * does nothing to it otherwise.
     */
    public void stop() {
        for (OnStop stopListener : this.stopListeners)
            stopListener.stop();
    }

    /**
     * Only notifies the no-results listeners; a resumed ScannerActivity reacts by building and
     * showing its dialog.
     */
    public void showNoResultsFoundDialog() {
        for (OnNoResultsFound onNoResultsFoundListener : this.onNoResultsFoundListeners)
            onNoResultsFoundListener.noResultsFound();
    }

    /**
     * ScannerActivity fires either this or navigateBack, once, from onDestroy. Both iterate over a
     * copy, as a listener may unregister itself while it is called.
     */
    public void navigateToManualSearch() {
        for (OnNavigateToManualSearch listener : new ArrayList<>(this.onNavigateToManualSearchListeners))
            listener.navigateToManualSearch();
    }

    public void navigateBack() {
        for (OnNavigateBack listener : new ArrayList<>(this.onNavigateBackListeners))
            listener.navigateBack();
    }

    /**
     * Adding the same listener twice makes it receive each event twice; each remove takes out one
     * occurrence, and removing an absent listener does nothing.
     */
    void addOnChargePointNameFoundListener(OnScan onScan) {
        this.chargePointNameOnScanListeners.add(onScan);
    }

    void removeOnChargePointNameFoundListener(OnScan onScan) {
        this.chargePointNameOnScanListeners.remove(onScan);
    }

    void addOnQRCodeFoundListener(OnScan onScan) {
        this.qrCodeOnScanListeners.add(onScan);
    }

    void removeOnQRCodeFoundListener(OnScan onScan) {
        this.qrCodeOnScanListeners.remove(onScan);
    }


    void addOnStopListener(OnStop onStopListener) {
        this.stopListeners.add(onStopListener);
    }

    void removeOnStopListener(OnStop onStopListener) {
        this.stopListeners.remove(onStopListener);
    }

    void addNoResultsFoundListener(OnNoResultsFound onNoResultsFoundListener) {
        this.onNoResultsFoundListeners.add(onNoResultsFoundListener);
    }

    void removeNoResultsFoundListener(OnNoResultsFound onNoResultsFoundListener) {
        this.onNoResultsFoundListeners.remove(onNoResultsFoundListener);
    }

    void addNavigateBackListener(OnNavigateBack onNavigateBackListener) {
        this.onNavigateBackListeners.add(onNavigateBackListener);
    }

    void removeNavigateBackListener(OnNavigateBack onNavigateBackListener) {
        this.onNavigateBackListeners.remove(onNavigateBackListener);
    }

    /**
     * Registers for the events fired by navigateToManualSearch.
     */
    void addNavigateBackToManualSearchListener(OnNavigateToManualSearch onNavigateToManualSearchListener) {
        this.onNavigateToManualSearchListeners.add(onNavigateToManualSearchListener);
    }

    void removeNavigateBackToManualSearchListener(OnNavigateToManualSearch onNavigateToManualSearchListener) {
        this.onNavigateToManualSearchListeners.remove(onNavigateToManualSearchListener);
    }

    // EVENT CALLBACK INTERFACES

    public interface OnScan {
        void result(String result);
    }

    public interface OnStop {
        void stop();
    }

    public interface OnNoResultsFound {
        void noResultsFound();
    }

    public interface OnNavigateToManualSearch {
        void navigateToManualSearch();
    }

    public interface OnNavigateBack {
        void navigateBack();
    }
}
