// Stand-in for ML Kit's BarcodeScannerOptions (see BarcodeScanner).
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    /**
     * Only this flag is held; ML Kit's options also select barcode formats.
     */
    final boolean allPotentialBarcodes;

    private BarcodeScannerOptions(boolean allPotentialBarcodes) {
        this.allPotentialBarcodes = allPotentialBarcodes;
    }

    public static class Builder {
        private boolean allPotentialBarcodes;

        public Builder enableAllPotentialBarcodes() {
            allPotentialBarcodes = true;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(allPotentialBarcodes);
        }
    }
}
