/*
 * Wraps a native window-share object that the Java side reaches only through the pointer held in
 * objPtr. Each getter and setter passes objPtr to a matching native method and returns its result
 * as is. The three asynchronous requests first store the caller's handler in a field, then start
 * the native request; the private on... methods hand any later result to that stored handler. The
 * constructor copies the native object, dispose destroys the copy and zeroes the pointer, and
 * finalize runs dispose when the object is collected.
 */
package com.mibevo.MibevoClient.Device;

public class LocalWindowShare
{
	/**
	 * Handle of the native copy made in the constructor; every native call below receives it, and
	 * dispose sets it to 0 once the copy is destroyed.
	 */
	private long objPtr;
	public long GetObjectPtr( ) { return objPtr; }
	public LocalWindowShare( long jniObjPtr )
	{
		// Wraps a copy of the native object behind the given pointer
		objPtr = constructCopyNative( jniObjPtr );
	}
	/**
	 * Releases the native copy; because objPtr is zeroed afterwards, a second call, such as from
	 * finalize after an explicit dispose, skips destructNative instead of destroying the same copy
	 * twice.
	 */
	protected void dispose( )
	{
		if( objPtr != 0 ) 
		{
     		destructNative( objPtr );
    	}
    	// prevent any further usage of this object
		objPtr = 0;
	}
	/**
	 * Runs dispose when the wrapper is finalized; the finally block makes the superclass finalizer
	 * run even if dispose throws.
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}

	/**
	 * Window states; getWindowState returns one straight from native code, and preview results
	 * carry one alongside the data URI.
	 */
	public static enum LocalWindowShareState
	{
		MIBEVO_LOCALWINDOWSHARESTATE_Ok,
		MIBEVO_LOCALWINDOWSHARESTATE_NotVisible,
		MIBEVO_LOCALWINDOWSHARESTATE_Minimized,
		MIBEVO_LOCALWINDOWSHARESTATE_Closed,
		MIBEVO_LOCALWINDOWSHARESTATE_MiscError
	}

	// event handlers
	// get application icon responder
	public interface IGetApplicationIconFrameDataUriAsync
	{
		public void onApplicationIconDataUriComplete( String dataUri );
	}
	/**
	 * Single slot for the icon handler: each call to getApplicationIconFrameDataUriAsync replaces
	 * the previous handler, so only the latest one receives results.
	 */
	private IGetApplicationIconFrameDataUriAsync GetApplicationIconFrameDataUriAsync;

	public boolean getApplicationIconFrameDataUriAsync( long width, long height, IGetApplicationIconFrameDataUriAsync Handler )
	{
		// The handler is stored before the native request starts so it is already in place when a
		// result is delivered.
		GetApplicationIconFrameDataUriAsync = Handler;
		return getApplicationIconFrameDataUriAsyncNative( objPtr, width, height );
	}

	/**
	 * Forwards an icon data URI to the stored handler; when no handler has been set the result is
	 * dropped.
	 */
	private void onApplicationIconDataUriComplete ( String dataUri )
	{
		if( GetApplicationIconFrameDataUriAsync != null )
		{
			GetApplicationIconFrameDataUriAsync.onApplicationIconDataUriComplete( dataUri );
		}
	}

	// get capabilities responder
	public interface IGetCapabilities
	{
		public void onGetCapabilities( int maxWidth, int maxHeight, long maxInterval );
	}
	/**
	 * Holds the handler given to getCapabilities; like the other handler fields it keeps only the
	 * most recent one.
	 */
	private IGetCapabilities GetCapabilities;

	// properties
	public String applicationName = "";
	public String id = "";
	public String name = "";


    // getters
	public String getApplicationName() { return getApplicationNameNative( objPtr ); }
	/**
	 * The capability values arrive later through onGetCapabilities, not as the return value, which
	 * is only the native call's boolean result.
	 */
	public boolean getCapabilities( IGetCapabilities Handler )
	{
		GetCapabilities = Handler;
		return getCapabilitiesNative( objPtr );
	}
	public String getId() { return getIdNative( objPtr ); }
	public String getName() { return getNameNative( objPtr ); }
	/**
	 * Same pattern as the icon request: the handler replaces any earlier one before the native
	 * request starts with the given width and height.
	 */
	public boolean getPreviewFrameDataUriAsync( long width, long height, IGetPreviewFrameDataUriAsync Handler ) 
	{
		GetPreviewFrameDataUriAsync = Handler;
		return getPreviewFrameDataUriAsyncNative( objPtr, width, height ); 
	}
	public String getPreviewLabel() { return getPreviewLabelNative( objPtr ); }
	public int getProcessId() { return getProcessIdNative( objPtr ); }
	public String getProcessName() { return getProcessNameNative( objPtr ); }
	public String getUpdatedName() { return getUpdatedNameNative( objPtr ); }
	public LocalWindowShareState getWindowState() {	return getWindowStateNative( objPtr ); }
	public boolean isApplicationNameSet() { return isApplicationNameSetNative( objPtr ); }
	public boolean isNameSet() { return isNameSetNative( objPtr ); }

    // setters   
	public boolean clearConstraints() { return clearConstraintsNative( objPtr ); }
	/**
	 * Like the other setters, passes its arguments unchanged to native code together with objPtr
	 * and returns the native boolean; Java makes no range checks.
	 */
	public boolean setBoundsConstraints( long minStepWidth, long minStepHeight, int maxWidth, int maxHeight, int widthScaleFactor, int heightScaleFactor ) { return setBoundsConstraintsNative( objPtr, minStepWidth, minStepHeight, maxWidth, maxHeight, widthScaleFactor, heightScaleFactor ); }
	public boolean setCapability( long maxWidth, boolean isMaxWidthMaxed, boolean isMaxHeightMaxed ) { return setCapabilityNative( objPtr, maxWidth, isMaxWidthMaxed, isMaxHeightMaxed ); }
	public boolean setCaptureInterval( long msecs ) { return setCaptureIntervalNative( objPtr, msecs ); }
	public boolean setCursorVisibility( boolean isVisible ) { return setCursorVisibilityNative( objPtr, isVisible ); }
	public boolean setDiscreteConstraints( long maxWidth, long maxHeight, int minWidthStepSize, int minHeightStepSize, float scaleScaleFactor ) { return setDiscreteConstraintsNative( objPtr, maxWidth, maxHeight, minWidthStepSize, minHeightStepSize, scaleScaleFactor ); }
	public boolean setFrameInterval( long msecs ) { return setFrameIntervalNative( objPtr, msecs ); }
	public boolean setLowLatencyProfile( boolean enabled ) { return setLowLatencyProfileNative( objPtr, enabled ); }
	public boolean setMaxConstraints( int minStepWidth, int minStepHeight, long defaultCaptureInterval ) { return setMaxConstraintsNative( objPtr, minStepWidth, minStepHeight, defaultCaptureInterval );  }
	public boolean setMinFrameInterval( long msecs ) {	return setMinFrameIntervalNative( objPtr, msecs ); }
	public boolean setPreviewLabel( String displayString ) { return setPreviewLabelNative( objPtr, displayString ); }
	public boolean setRedactOccludedAreas( boolean isEnabled ) { return setRedactOccludedAreasNative( objPtr, isEnabled ); }
    public boolean setScaleFactor( float scaleFactor ) { return setScaleFactorNative( objPtr, scaleFactor ); }

    // rendering surface
    public boolean addToRemoteRenderer( RemoteRenderer Renderer ) {  return addToRemoteRendererNative( objPtr, Renderer );  }
    /**
     * Unlike the other rendering calls, this returns a long from the native side instead of a
     * boolean.
     */
    public long addToLocalRenderer( LocalRenderer Renderer ) { return addToLocalRendererNative( objPtr, Renderer );  }
	public boolean removeFromLocalRenderer( LocalRenderer Renderer ) { return removeFromLocalRendererNative( objPtr, Renderer ); }
	public boolean removeFromRemoteRenderer( RemoteRenderer Renderer ) { return removeFromRemoteRendererNative( objPtr, Renderer ); }
	/**
	 * Position and size go to native code unchecked as x, y, width and height, with zOrder passed
	 * as a long.
	 */
	public boolean setPositionInLocalRenderer( LocalRenderer Renderer, int x, int y, int width, int height, long zOrder ) { return setPositionInLocalRendererNative( objPtr, Renderer, x, y, width, height, zOrder ); }
	
	// preview responder
	public interface IGetPreviewFrameDataUriAsync
	{
		public void onPreviewDataUriComplete( String dataUri, LocalWindowShareState state );
	}
	private IGetPreviewFrameDataUriAsync GetPreviewFrameDataUriAsync;

	/**
	 * Passes the preview data URI and window state to the stored handler; without a handler the
	 * result is ignored.
	 */
	private void onPreviewDataUriComplete ( String dataUri, LocalWindowShareState state )
	{
		if( GetPreviewFrameDataUriAsync != null )
		{
			GetPreviewFrameDataUriAsync.onPreviewDataUriComplete( dataUri, state );
		}
	}

	// on responders
	private void onGetCapabilities( int maxWidth, int maxHeight, long maxInterval )
	{
		// Capability results are dropped if getCapabilities has never been given a handler.
		if( GetCapabilities != null )
		{
			GetCapabilities.onGetCapabilities( maxWidth, maxHeight, maxInterval );
		}
	}

	//--- Native functions ---
	private native long constructCopyNative      ( long jniObjPtr );
	/**
	 * Called only from dispose, and only with a non-zero pointer.
	 */
	private native void destructNative           ( long objPtr );

	private native boolean setCursorVisibilityNative( long objPtr, boolean isVisible );

	private native long  addToLocalRendererNative       		( long objPtr, LocalRenderer Renderer );
	private native boolean  getApplicationIconFrameDataUriAsyncNative( long objPtr, long width, long height );
	private native String   getApplicationNameNative         	( long objPtr );
	private native boolean  getCapabilitiesNative               ( long objPtr );
	private native String   getIdNative                      	( long objPtr );
	private native String   getNameNative                    	( long objPtr );
	private native boolean  getPreviewFrameDataUriAsyncNative 	( long objPtr, long width, long height );
	private native String   getPreviewLabelNative               ( long objPtr );
	private native int 	getProcessIdNative                   ( long objPtr );
	private native String   getProcessNameNative             	( long objPtr );
	private native String   getUpdatedNameNative             	( long objPtr );
	private native LocalWindowShareState   getWindowStateNative                 ( long objPtr );
	private native boolean  isApplicationNameSetNative       	( long objPtr );
	private native boolean  isNameSetNative                  	( long objPtr );

	private native boolean removeFromLocalRendererNative   		( long objPtr, LocalRenderer Renderer );

	private native boolean removeFromRemoteRendererNative  		( long objPtr, RemoteRenderer Renderer );
	
	private native boolean  setPositionInLocalRendererNative  	( long objPtr, LocalRenderer Renderer, int x, int y, int width, int height, long zOrder );
	private native boolean setBoundsConstraintsNative        	( long objPtr, long minStepWidth, long minStepHeight, int maxWidth, int maxHeight, int widthScaleFactor, int heightScaleFactor );
	private native boolean setCapabilityNative               	( long objPtr, long minStepWidth, boolean enableMinHeight, boolean isRequired );
	private native boolean setPreviewLabelNative             	( long objPtr, String displayString );
    private native boolean setCaptureIntervalNative       		( long objPtr, long msecs );
    private native boolean setFrameIntervalNative 				( long objPtr, long msecs );
    private native boolean setDiscreteConstraintsNative         ( long objPtr, long maxWidth, long maxHeight, int minWidthStepSizeWidthx1000, int minHeightStepSizeHeightx1000, float scaleFactorx1000 );
    private native boolean setLowLatencyProfileNative        	( long objPtr, boolean enabled );
    private native boolean setMaxConstraintsNative         		( long objPtr, int minStepWidth, int minStepHeight, long defaultCaptureInterval );
    private native boolean setMinFrameIntervalNative       		( long objPtr, long msecs );
    private native boolean setRedactOccludedAreasNative     	( long objPtr, boolean isEnabled );
    private native boolean setScaleFactorNative             	( long objPtr, float scaleFactor );
    private native boolean clearConstraintsNative            	( long objPtr );

    // rendering surface
    private native boolean  addToRemoteRendererNative      		( long objPtr, RemoteRenderer Renderer );
}
