// Stand-in for ML Kit's TextRecognizer, whose native code is built for devices only: Debian's
// tesseract command reads the Latin text in the picture.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {
    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        return Tasks.call(Runnable::run, () -> {
            File picture = File.createTempFile("picture", ".png");
            try {
                try (OutputStream out = new FileOutputStream(picture)) {
                    image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Process tesseract = new ProcessBuilder("tesseract", picture.getPath(), "stdout", "-l", "eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start();
                String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (tesseract.waitFor() != 0) {
                    throw new IOException("tesseract failed with exit code " + tesseract.exitValue());
                }
                return new Text(text.trim());
            } finally {
                picture.delete();
            }
        });
    }

    /** Nothing is held between pictures, so there is nothing to release. */
    public void close() {
    }
}
