package com.wonderkiln.camerakit;

/**
 * Stand-in for CameraKit's event callback.
 */
public interface CameraKitEventCallback<T> {
    void callback(T event);
}
