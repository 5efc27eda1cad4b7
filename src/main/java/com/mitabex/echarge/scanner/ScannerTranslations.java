/*
 * Holds the texts the scanner screen shows. They are filled from the translations object of the
 * start call, each field from a key of the same name. It is Serializable so it can travel inside
 * ScannerStartOptions through an Intent. A key missing from that object leaves its field, and
 * every field parsed after it, null.
 */
package com.mitabex.echarge.scanner;

import java.io.Serializable;

public class ScannerTranslations implements Serializable {
    /**
     * Read first during parsing, so it is null only when the translations object itself is missing
     * or lacks this key.
     */
    private String title;
    private String chargePointName;
    private String qrCode;
    private String turnOnFlashlight;
    private String turnOffFlashlight;
    private String enterChargePointNameManually;
    /**
     * The three noChargePointNameFound fields are parsed last, so a failure on any earlier key
     * leaves all three null.
     */
    private String noChargePointNameFoundTitle;
    private String noChargePointNameFoundMessage;
    private String noChargePointNameFoundOkButtonText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChargePointName() {
        return chargePointName;
    }

    public void setChargePointName(String chargePointName) {
        this.chargePointName = chargePointName;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getTurnOnFlashlight() {
        return turnOnFlashlight;
    }

    public void setTurnOnFlashlight(String turnOnFlashlight) {
        this.turnOnFlashlight = turnOnFlashlight;
    }

    public String getTurnOffFlashlight() {
        return turnOffFlashlight;
    }

    public void setTurnOffFlashlight(String turnOffFlashlight) {
        this.turnOffFlashlight = turnOffFlashlight;
    }

    public String getEnterChargePointNameManually() {
        return enterChargePointNameManually;
    }

    public void setEnterChargePointNameManually(String enterChargePointNameManually) {
        this.enterChargePointNameManually = enterChargePointNameManually;
    }

    public String getNoChargePointNameFoundTitle() {
        return noChargePointNameFoundTitle;
    }

    public void setNoChargePointNameFoundTitle(String noChargePointNameFoundTitle) {
        this.noChargePointNameFoundTitle = noChargePointNameFoundTitle;
    }

    public String getNoChargePointNameFoundMessage() {
        return noChargePointNameFoundMessage;
    }

    public void setNoChargePointNameFoundMessage(String noChargePointNameFoundMessage) {
        this.noChargePointNameFoundMessage = noChargePointNameFoundMessage;
    }

    public String getNoChargePointNameFoundOkButtonText() {
        return noChargePointNameFoundOkButtonText;
    }

    public void setNoChargePointNameFoundOkButtonText(String noChargePointNameFoundOkButtonText) {
        this.noChargePointNameFoundOkButtonText = noChargePointNameFoundOkButtonText;
    }
}
