// Stand-in for cameraview's PictureResult: the encoded bytes of one picture (see CameraView).
package com.otaliastudios.cameraview;

import android.graphics.BitmapFactory;

public class PictureResult {
    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    /** Gives null when the bytes are no image. */
    public void toBitmap(BitmapCallback callback) {
        callback.onBitmapReady(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
