package com.mibevo.MibevoClient.Device;

import com.mibevo.MibevoClient.Endpoint.Participant;

/**
 * Represents a remote app shared window.
 */

public class RemoteWindowShare {
    private long objPtr;
    public long GetObjectPtr() { return objPtr; }
    /**
     * This object owns the pointer returned by constructCopyNative and releases it in dispose().
     * jniObjPtr itself is never destructed here.
     */
    public RemoteWindowShare(long jniObjPtr) {
        // Wraps a copy of the native object behind the given pointer
        objPtr = constructCopyNative(jniObjPtr);
    }

    protected void dispose() {
        // Together with the reset below, this makes dispose() followed by finalize() destruct only
        // once.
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

    // Properties
    public String id = "";
    /**
     * getId() and getName() query the native object and never read these fields.
     */
    public String name = "";

    // Getters
    public String getId() {
        return getIdNative(objPtr);
    }
    public String getName() {
        return getNameNative(objPtr);
    }

    // Rendering surface
    public boolean setPositionInLocalRenderer(LocalRenderer localRenderer, int x, int y, int width, int height, long zOrder)
    {
        return setPositionInLocalRendererNative(objPtr, localRenderer, x, y, width, height, zOrder);
    }

    public long addToLocalRenderer(LocalRenderer localRenderer)
    {
        return addToLocalRendererNative(objPtr, localRenderer);
    }

    public boolean removeFromLocalRenderer(LocalRenderer localRenderer)
    {
        return removeFromLocalRendererNative(objPtr, localRenderer);
    }

    // Window share frame event handler
    /** Remote window share frame event responder. */
    public interface IRegisterFrameEventListener {
        /**
         * The callback function that is invoked when a remote window share delivers video frames.
         *
         * @param[in] Source The source participant.
         * @param[in] Frame  The video frame received from the window share.
         */
        void onRemoteWindowShareFrame(Participant Source, VideoFrame Frame);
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
    public boolean registerFrameEventListener(IRegisterFrameEventListener Handler) 
    {
        // Stored before the native registration so an early frame finds it. A later call replaces
        // it, and it stays stored even if registration returns false.
        RegisterFrameEventListener = Handler;
        return registerFrameEventListenerNative(objPtr);
    }
    private IRegisterFrameEventListener RegisterFrameEventListener;

    /**
     * Private with no Java caller here, so keep its name and signature for native callers. Frames
     * are dropped while no handler is set.
     */
    private void onRemoteWindowShareFrame(Participant source, VideoFrame frame) {
        if (RegisterFrameEventListener != null) {
            RegisterFrameEventListener.onRemoteWindowShareFrame(source, frame);
        }
    }

    /**
    * Unregisters for frame events.
    *
    * @return Boolean.
    */
    public boolean unregisterFrameEventListener() { 
        return unregisterFrameEventListenerNative(objPtr); 
    }


	//--- Native functions ---
	private native long constructCopyNative(long jniObjPtr);
	private native void destructNative(long objPtr);
	private native String  getIdNative(long objPtr);
	private native String  getNameNative(long objPtr);
	private native long addToLocalRendererNative(long objPtr, LocalRenderer Renderer);
    private native boolean removeFromLocalRendererNative(long objPtr, LocalRenderer Renderer);
    private native boolean setPositionInLocalRendererNative(long objPtr, LocalRenderer Renderer, int x, int y, int width, int height, long zOrder);
    private native boolean registerFrameEventListenerNative(long objPtr);
	private native boolean unregisterFrameEventListenerNative(long objPtr);
}
