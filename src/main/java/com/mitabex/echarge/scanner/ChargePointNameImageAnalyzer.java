/*
 * Reads charge point identifiers from camera photos. The camera listener decodes each picture into
 * a bitmap and hands it back to this object. That object starts ML Kit text recognition and
 * barcode scanning on the same image without waiting for either, and publishes what each finds on
 * the shared scanner event bus. Their events can therefore arrive in either order.
 */
package com.mitabex.echarge.scanner;

import android.graphics.Bitmap;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

public class ChargePointNameImageAnalyzer implements BitmapCallback {
    private CameraListener cameraListener;
    private ScannerEventBus scannerEventBus;

    ChargePointNameImageAnalyzer() {
        cameraListener = new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // Passing this analyzer as the callback routes the decoded bitmap to
                // onBitmapReady.
                result.toBitmap(ChargePointNameImageAnalyzer.this);
            }
        };

        scannerEventBus = ScannerEventBus.instance();
    }

    CameraListener getCameraListener() {
        return cameraListener;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // A failed decode can deliver null; that picture is dropped and no event is sent.
        if (bitmap == null) {
            return;
        }
        // Rotation 0 means the bitmap is analyzed exactly as decoded.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        analyzeText(image);
        analyzeQRCode(image);
    }

    private void analyzeText(InputImage image) {
        // Each picture gets its own recognizer, closed once the picture is done.
        TextRecognizer recognizer = TextRecognition
                .getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer
                .process(image)
                .addOnSuccessListener(text -> {
                    String textFound = text.getText();
                    // A picture with no readable text yields an empty string, which is not
                    // published.
                    if (!textFound.isEmpty()) {
                        scannerEventBus.chargePointNameTextFound(textFound);
                    }
                })
                .addOnCompleteListener(task -> recognizer.close());
    }

    private void analyzeQRCode(InputImage image) {
        BarcodeScanner scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .enableAllPotentialBarcodes()
                .build());
        scanner
                .process(image)
                .addOnSuccessListener(barcodes -> {
                    // Each detected barcode is published as its own event. No barcodes, or a
                    // failed scan, sends nothing, but the scanner is still closed.
                    for (Barcode qrCode : barcodes) {
                        scannerEventBus.qrCodeFound(qrCode.getRawValue());
                    }
                })
                .addOnCompleteListener(task -> scanner.close());
    }
}
