// Stand-in for cameraview's CameraView: the camera is a device, so its pictures are the image file
// that the system property camera.image names. Listener calls arrive on the main thread.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.controls.Flash;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Flash flash = Flash.OFF;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /** The stand-in has no camera to open or close along with the owner. */
    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    public void takePictureSnapshot() {
        String image = System.getProperty("camera.image");
        if (image == null) {
            return;
        }
        try {
            PictureResult result = new PictureResult(Files.readAllBytes(Paths.get(image)));
            mainHandler.post(() -> {
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(result);
                }
            });
        } catch (IOException e) {
            android.util.Log.e("CameraView", "No picture in " + image, e);
        }
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void destroy() {
        listeners.clear();
    }
}
