/*
 * Wraps a native remote renderer through the pointer in objPtr, forwarding queries and pause and
 * resume requests to matching native methods and returning their results unchanged. The
 * constructor copies the native object; dispose, also run by finalize, destroys it and zeroes the
 * pointer.
 */
package com.mibevo.MibevoClient.Device;

/**
 * Represents a remote renderer.
 */

public class RemoteRenderer {
    private long objPtr;
    public long GetObjectPtr() { return objPtr; }
    public RemoteRenderer(long jniObjPtr) {
        // Wraps a copy of the native object behind the given pointer
        objPtr = constructCopyNative(jniObjPtr);
    }

    /**
     * The zero check together with the reset below keeps a repeated dispose from destroying the
     * native copy twice.
     */
    protected void dispose() {
        if (objPtr != 0) {
            destructNative(objPtr);
        }
        // prevent any further usage of this object
        objPtr = 0;
    }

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
    public String name = "";

    // Getters
    public String getId() {
        return getIdNative(objPtr);
    }
    public String getName() {
        return getNameNative(objPtr);
    }
    public boolean isClientCanResume() {
        return isClientCanResumeNative(objPtr);
    }

    // Actions
    public boolean isPaused() {
        return isPausedNative(objPtr);
    }

    /**
     * pause and resume report the native call's boolean result; isPaused asks native code for the
     * current state.
     */
    public boolean pause() {
        return pauseNative(objPtr);
    }

    public boolean resume() {
        return resumeNative(objPtr);
    }

	//--- Native functions ---
	private native long constructCopyNative(long jniObjPtr) ;
	private native void destructNative(long objPtr) ;

	private native String  getIdNative(long objPtr);
	private native String  getNameNative(long objPtr);
	private native boolean isClientCanResumeNative(long objPtr);
	private native boolean isPausedNative(long objPtr);
	private native boolean pauseNative(long objPtr);
	private native boolean resumeNative(long objPtr);
}
