/*
 * Wraps a native remote microphone through the pointer in objPtr; the getters and the speaker add
 * and remove calls pass objPtr to matching native methods and return their results as is. The
 * constructor copies the native object, and dispose, also run from finalize, destroys that copy.
 */
package com.mibevo.MibevoClient.Device;

/** Represents a remote microphone. */
public class RemoteMicrophone {
    private long objPtr;
    public long GetObjectPtr() { return objPtr; }
    public RemoteMicrophone(long jniObjPtr) {
        // Wraps a copy of the native object behind the given pointer
        objPtr = constructCopyNative(jniObjPtr);
    }

    /**
     * Zeroing objPtr afterwards makes any later call skip destructNative, so the copy is destroyed
     * at most once.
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

    // RemoteMicrophone mode
    /** Remote microphone mode */
    public static enum RemoteMicrophoneMode {
        MIBEVO_REMOTEMICROPHONEMODE_Dynamic,
        MIBEVO_REMOTEMICROPHONEMODE_Static
    };

    // Properties
    public String id = "";
    public String name = "";
    /**
     * Starts as the first constant declared in Device.DeviceAudioSignalType; getSignalType reads
     * from the native object, not from this field.
     */
    public Device.DeviceAudioSignalType signalType = Device.DeviceAudioSignalType.values()[0];

    // Getters
    public String getId() { return getIdNative(objPtr); }
    public String getName() { return getNameNative(objPtr); }
    public Device.DeviceAudioSignalType getSignalType() { return getSignalTypeNative(objPtr); }

    // Setters
    public boolean addToLocalSpeaker(LocalSpeaker Speaker, RemoteMicrophoneMode Mode) { return addToLocalSpeakerNative(objPtr, Speaker, Mode); }
    public boolean removeFromLocalSpeaker(LocalSpeaker Speaker) { return removeFromLocalSpeakerNative(objPtr, Speaker); }

	//--- Native functions ---
	private native long constructCopyNative(long jniObjPtr) ;
	private native void destructNative(long objPtr) ;

	private native boolean addToLocalSpeakerNative(long objPtr, LocalSpeaker Speaker, RemoteMicrophoneMode Mode);
	private native String  getIdNative(long objPtr);
	private native String  getNameNative(long objPtr);
    private native Device.DeviceAudioSignalType getSignalTypeNative(long objPtr);
	private native boolean removeFromLocalSpeakerNative(long objPtr, LocalSpeaker Speaker);
}
