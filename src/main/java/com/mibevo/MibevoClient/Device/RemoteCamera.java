package com.mibevo.MibevoClient.Device;

import com.mibevo.MibevoClient.Endpoint.Participant;

import java.util.ArrayList;

/** Represents a remote camera. */
public class RemoteCamera {
    /**
     * Zero once disposed. Every method passes it to native unchanged, so calls after dispose()
     * hand 0 to the native side.
     */
    private long objPtr;
    public long GetObjectPtr() { return objPtr; }
    /**
     * This object owns the pointer returned by constructCopyNative and releases it in dispose().
     * jniObjPtr itself is never destructed here, so the caller keeps ownership of it.
     */
    public RemoteCamera(long jniObjPtr) {
        // Wraps a copy of the native object behind the given pointer
        objPtr = constructCopyNative(jniObjPtr);
    }

    protected void dispose() {
        // The zero check plus the reset below make dispose() idempotent: an explicit call followed
        // by finalize() destructs the native copy only once.
        if (objPtr != 0) {
            destructNative(objPtr);
        }
        // prevent any further usage of this object
        objPtr = 0;
    }

    /**
     * Fallback release on collection. super.finalize() runs in finally even if dispose() throws.
     */
    protected void finalize() throws Throwable {
        try {
            dispose();
        }
        finally {
            super.finalize();
        }
    }

    // RemoteCamera PTZ position
    /** Remote camera PTZ position. */
    public static enum RemoteCameraPosition {
        /**
         * Returned by getPosition().
         */
        MIBEVO_REMOTECAMERAPOSITION_Unknown,
        MIBEVO_REMOTECAMERAPOSITION_Front,
        MIBEVO_REMOTECAMERAPOSITION_Back
    };

    // RemoteCameraMode
    /** Remote camera mode. */
    public static enum RemoteCameraMode {
        /**
         * Passed to addToLocalRenderer() together with the renderer.
         */
        MIBEVO_REMOTECAMERAMODE_Dynamic,
        MIBEVO_REMOTECAMERAMODE_Static
    };

    // Event handlers
    // Camera frame event handler
    /** Remote camera frame event responder. */
    public interface IRegisterFrameEventListener {
        /**
         * The callback function that is invoked when a remote camera delivers video frames.
         *
         * @param[in] Source The source participant.
         * @param[in] Frame  The video frame received from the camera.
         */
        void onRemoteCameraFrame(Participant Source, VideoFrame Frame);
    }

    /**
     * Registers to receive frame events.
     *
     * Only one handler can receive events at a time.
     *
     * @param Handler The handler responder function to be executed on frame events.
     *
     * @return Boolean.
     */
    public boolean registerFrameEventListener(IRegisterFrameEventListener Handler) {
        // Set before the native registration so a frame arriving during it is delivered. A later
        // call replaces this handler, and it remains stored even if registration returns false.
        RegisterFrameEventListener = Handler;
        return registerFrameEventListenerNative(objPtr);
    }
    /**
     * Single handler slot, overwritten by every registerFrameEventListener call.
     */
    private IRegisterFrameEventListener RegisterFrameEventListener;

    /**
     * Private with no Java caller here, so keep its name and signature for native callers. Frames
     * are dropped while no handler is set.
     */
    private void onRemoteCameraFrame(Participant source, VideoFrame frame) {
        if (RegisterFrameEventListener != null) {
            RegisterFrameEventListener.onRemoteCameraFrame(source, frame);
        }
    }

    // Camera frame size event handler
    /** Camera frame size event handler. */
    public interface IRegisterFrameSizeListener {
        /**
         * The callback function that is invoked when a camera frame size is updated.
         *
         * @param[in] Width  The frame's width.
         * @param[in] Height The frame's height.
         */
        void onFrameSizeUpdate(long Width, long Height);
    }

    /**
     * Reports the frame size information when a camera frame size is updated.
     *
     * Only one handler can receive events at a time.
     *
     * @param Handler The handler responder.
     *
     * @return Boolean.
     */
    public boolean registerFrameSizeListener(IRegisterFrameSizeListener Handler) {
        // Same order as the frame listener: the new handler is stored first and replaces any
        // previous one.
        RegisterFrameSizeListener = Handler;
        return registerFrameSizeListenerNative(objPtr);
    }

    private IRegisterFrameSizeListener RegisterFrameSizeListener;
    private void onFrameSizeUpdate(long Width, long Height) {
        // With no handler set, size updates are dropped.
        if (RegisterFrameSizeListener != null) {
            RegisterFrameSizeListener.onFrameSizeUpdate(Width, Height);
        }
    }

    // Camera preset event listener
    /** Remote camera preset event responder */
    public interface IRegisterPresetEventListener {
        /**
         * The callback function that is invoked when a camera preset is updated.
         *
         * @param[in] Presets A list of the available camera presets.
         */
        void onPresetUpdated(ArrayList<CameraPreset> Presets);
    }

    /**
     * Registers to receive events when a preset is modified.
     *
     * Only one handler can receive events at a time.
     *
     * @param Handler The handler responder function to be executed on preset events.
     *
     * @return Boolean.
     */
    public boolean registerPresetEventListener(IRegisterPresetEventListener Handler) {
        // Same order as the other listeners: the handler is stored before registering and replaces
        // any earlier one.
        RegisterPresetEventListener = Handler;
        return registerPresetEventListenerNative(objPtr);
    }

    private IRegisterPresetEventListener RegisterPresetEventListener;
    /**
     * Passes the list exactly as received, without copying it here.
     */
    private void onPresetUpdated(ArrayList<CameraPreset> Presets) {
        if (RegisterPresetEventListener != null) {
            RegisterPresetEventListener.onPresetUpdated(Presets);
        }
    }

    // Properties
    public String id = "";
    /**
     * getId() and getName() query the native object and never read or write these fields.
     */
    public String name = "";
    public boolean isControllable() { return isControllableNative(objPtr); }

    // Getters

    /**
     * Retrieves the camera control capabilities.
     *
     * @return The camera control capabilities.
     */
    public CameraControlCapabilities getControlCapabilities() { return getControlCapabilitiesNative(objPtr); }
    public String getId() { return getIdNative(objPtr); }
    public long getLocalRenderingStreamId(int maxSpatialLayers) { return getLocalRenderingStreamIdNative(objPtr, maxSpatialLayers); }
    public String getName() { return getNameNative(objPtr); }
    public RemoteCameraPosition getPosition() { return getPositionNative(objPtr); }

    // Setters
    public boolean controlPTZNudge(int Pan, int Tilt, int Zoom) { return controlPTZNudgeNative(objPtr, Pan, Tilt, Zoom); }
    public boolean controlPTZStart(CameraControlCapabilities.CameraControlDirection Direction, long Velocity) { return controlPTZStartNative(objPtr, Direction, Velocity); }
    public boolean controlPTZStop() { return controlPTZStopNative(objPtr); }
    public boolean activatePreset(int PresetID) { return activatePresetNative(objPtr, PresetID); }
    public boolean showCameraControl(boolean Show) { return showCameraControlNative(objPtr, Show); }
    public boolean viscaControl(String ViscaCommand, String Response) { return viscaControlNative(objPtr, ViscaCommand, Response); }

    // Unregistration
    public boolean unregisterFrameEventListener() { return unregisterFrameEventListenerNative(objPtr); }
    public boolean unregisterPresetEventListener() { return unregisterPresetEventListenerNative(objPtr); }
    public boolean unregisterFrameSizeListener() { return unregisterFrameSizeListenerNative(objPtr); }

    // Rendering surface
    public long addToLocalRenderer(LocalRenderer localRenderer, RemoteCameraMode mode) { return addToLocalRendererNative(objPtr, localRenderer, mode); }
    public boolean removeFromLocalRenderer(LocalRenderer localRenderer) { return removeFromLocalRendererNative(objPtr, localRenderer); }
    public boolean setPositionInLocalRenderer(LocalRenderer localRenderer, int x, int y, int width, int height, long zOrder) 
    { 
		return setPositionInLocalRendererNative(objPtr, localRenderer, x, y, width, height, zOrder); 
    }

	//--- Native functions ---
	private native long constructCopyNative(long jniObjPtr);
	private native void destructNative(long objPtr);


	private native boolean        activatePresetNative(long objPtr, int iPresetID);
    private native CameraControlCapabilities getControlCapabilitiesNative(long objPtr);
	private native boolean        controlPTZNudgeNative(long objPtr, int pan, int tilt, int zoom);
	/**
	 * Receives controlPTZStart's Velocity unchanged as speed.
	 */
	private native boolean        controlPTZStartNative(long objPtr, CameraControlCapabilities.CameraControlDirection direction, long speed);
    private native boolean        controlPTZStopNative(long objPtr);
	private native boolean        isControllableNative(long objPtr);
	private native boolean        registerFrameEventListenerNative(long objPtr);
	private native boolean        registerFrameSizeListenerNative(long objPtr);
	private native boolean        registerPresetEventListenerNative(long objPtr);
	private native boolean        setPositionInLocalRendererNative(long objPtr, LocalRenderer Renderer, int x, int y, int width, int height, long zOrder);
	private native boolean        showCameraControlNative(long objPtr, boolean isVisible);
	private native RemoteCameraPosition getPositionNative(long objPtr);
	private native long           getLocalRenderingStreamIdNative(long objPtr, int maxSpatialLayers);
	private native boolean        unregisterFrameEventListenerNative(long objPtr);
	private native boolean        unregisterPresetEventListenerNative(long objPtr);
	private native boolean        unregisterFrameSizeListenerNative(long objPtr);
	private native boolean        viscaControlNative(long objPtr, String command, String response);
	private native String         getIdNative(long objPtr);
	private native String         getNameNative(long objPtr);
    private native long           addToLocalRendererNative(long objPtr, LocalRenderer localRenderer, RemoteCameraMode mode);
    private native boolean        removeFromLocalRendererNative(long objPtr, LocalRenderer localRenderer);
}
