/*
 * Switches the camera flash as a torch. From Android M it uses CameraManager.setTorchMode on the
 * first camera reporting a flash unit; before M it opens the legacy Camera, sets torch flash mode
 * and starts a preview, holding the camera until the torch is turned off. toggle changes on only
 * after the switch succeeds, and on M and later a torch callback registered in the constructor
 * also updates on. torchCameraId is found lazily and shared by setTorch and that callback.
 */
package com.evrotia.darlingclock.switches.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.darlingclock.Utils.LogUtils2;

/**
 * The camera flash used as a torch (bedside clock, tool bar). on tells whether the torch is lit;
 * the camera permission must be granted before toggle is called.
 */
public class FlashlightManager {

    private static final String TAG = "FlashlightManager";

    private static FlashlightManager instance;

    /**
     * Whether the torch is lit.
     */
    public boolean on = false;

    private final Context context;
    private String torchCameraId;
    private Camera camera;

    public static synchronized FlashlightManager getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightManager(context.getApplicationContext());
        }
        return instance;
    }

    private FlashlightManager(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerTorchCallback();
        }
    }

    /**
     * Turns the torch on when it is off and off when it is on.
     *
     * @return whether the torch is lit afterwards
     */
    public synchronized boolean toggle() {
        // The target comes from the cached flag, not from the hardware.
        boolean target = !on;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTorch(target);
            } else {
                setCameraTorch(target);
            }
            // Reached only when no exception was thrown, so a failed switch leaves on as it was:
            // with on false and no flash unit, toggle logs and returns false.
            on = target;
        } catch (Exception e) {
            LogUtils2.log(TAG, "cannot switch the torch", e);
        }
        return on;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setTorch(boolean lit) throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraId = findTorchCamera(manager);
        if (cameraId == null) {
            // Throwing here sends the missing flash to toggle's catch, which leaves on unchanged.
            throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "no flash unit");
        }
        manager.setTorchMode(cameraId, lit);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private String findTorchCamera(CameraManager manager) throws CameraAccessException {
        // Cached after the first hit; while no camera reports a flash, the list is scanned again
        // on every call.
        if (torchCameraId == null) {
            for (String id : manager.getCameraIdList()) {
                Boolean hasFlash = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // The characteristic may be absent, so null counts as no flash.
                if (hasFlash != null && hasFlash) {
                    torchCameraId = id;
                    break;
                }
            }
        }
        return torchCameraId;
    }

    /**
     * The torch before Android M: the back camera is held open while it is lit.
     */
    @SuppressWarnings("deprecation")
    private void setCameraTorch(boolean lit) {
        if (lit) {
            // An already open camera is reused, so a second lit call does not open it again.
            if (camera == null) {
                camera = Camera.open();
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (RuntimeException e) {
                camera.release();
                camera = null;
                throw e;
            }
        } else if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Keeps on in step when the torch is switched elsewhere, e.g. from the quick settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void registerTorchCallback() {
        final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return;
        }
        manager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // The id is looked up here too, so changes made elsewhere are matched even before
                // toggle has run.
                if (torchCameraId == null) {
                    try {
                        findTorchCamera(manager);
                    } catch (CameraAccessException e) {
                        LogUtils2.log(TAG, "cannot find the torch camera", e);
                    }
                }
                // Events for cameras other than the torch camera are ignored.
                if (cameraId.equals(torchCameraId)) {
                    on = enabled;
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
