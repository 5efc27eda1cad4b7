// Stand-in for cameraview's Flash (see CameraView).
package com.otaliastudios.cameraview.controls;

public enum Flash {
    OFF,
    TORCH
}
