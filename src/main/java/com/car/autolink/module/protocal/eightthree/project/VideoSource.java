/*
 * Wraps a native video source. The constructor fixes the listener, the auto-start flag and the
 * remote host. create hands the flag and the host, with version and manufacturer, to nativeInit,
 * and treats only a 0 result as success. Native send methods carry setup, start, frame data, stop,
 * focus, orientation and display-area messages. destroy ends the native instance.
 */
package com.car.autolink.module.protocal.eightthree.project;

import projection.NativeChannel;

public class VideoSource implements NativeChannel
{
	private long mNativeVideoSource;
	public VideoSourceCallbacks mVideoListener;
	/**
	 * Set once in the constructor and read only by create, so a different auto-start setting or
	 * host needs a new VideoSource.
	 */
	private final boolean mAutoStartProjection;
    private final String mRemoteHost;

	
	public static class VideoFocusMode 
	{
		public static int VIDEO_FOCUS_PROJECTED= 1;
		public static int VIDEO_FOCUS_NATIVE = 2;
		public static int VIDEO_FOCUS_NATIVE_TRANSIENT = 3;
	}


	public VideoSource(VideoSourceCallbacks listener,boolean autoStartProjection, String remoteHost)
	{
		mVideoListener = listener;
		mAutoStartProjection = autoStartProjection;
        mRemoteHost = remoteHost;
	}
	
	
	public boolean create(int version, long manufacturer)
	{
		int result = nativeInit(version, manufacturer, mAutoStartProjection,mRemoteHost);
		return (result == 0);
	}

	@Override
	public void destroy()
	{
		nativeShutdown();
	}
	
	@Override
	public long getNativeInstance() {
		// No Java line here assigns the field, so this returns 0 unless native code writes it.
		return mNativeVideoSource;
	}

	//native
	private native int nativeInit(int version, long manufacturer, boolean autoProjection,String remoteHost) throws IllegalStateException;
	private native void nativeShutdown();

	//send
    public native void sendDisplayAreaChangeResponse();
	public native void sendSetup(int maxUnackedFrame);
	public native void sendStart(int session, int configId, int screenWidth, int screenHeight);
	public native void sendData(long timeStamp, byte[] buf, int start, int end);
	public native void sendStop();
	public native void sendVideoFocusRequestNotifi(int focus , int unsolicited ,int configId);

    public native void sendVideoOrientation(boolean isPortrait);

    public native boolean isStartResponseMessageExist();
}
