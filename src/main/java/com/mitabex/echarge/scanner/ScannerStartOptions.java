/*
 * Carries the scan interval and translations from the plugin's start call to the scanner screen as
 * a Serializable Intent extra.
 */
package com.mitabex.echarge.scanner;

import java.io.Serializable;

public class ScannerStartOptions implements Serializable {
    private int scanInterval;
    private ScannerTranslations translations;

    public int getScanInterval() {
        return scanInterval;
    }

    public void setScanInterval(int scanInterval) {
        this.scanInterval = scanInterval;
    }

    public ScannerTranslations getTranslations() {
        return translations;
    }

    public void setTranslations(ScannerTranslations translations) {
        this.translations = translations;
    }
}
