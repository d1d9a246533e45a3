// Stand-in for the car protocol library's InputSink (the library cannot be had): the Java layer of
// the input channel. Like VideoSource it hands its life cycle to its native side (a no-op under
// Robolectric), which reports to the listener it was built with.
package com.car.autolink.module.protocal.eightthree.project;

import app.dialog.RuleDialogHost;

public class InputSink implements NativeCallback
{
	/**
	 * Only the native side writes this handle.
	 */
	private long mNativeInputSink;
	private RuleDialogHost mInputListener;

	public InputSink(RuleDialogHost listener)
	{
		mInputListener = listener;
	}

	/**
	 * Success is a zero result from nativeInit.
	 */
	public boolean create(int version, long manufacturer)
	{
		int result = nativeInit(version, manufacturer);
		return (result == 0);
	}

	public void destroy()
	{
		nativeShutdown();
	}

	public long getNativeInstance() {
		return mNativeInputSink;
	}

	//native
	private native int nativeInit(int version, long manufacturer) throws IllegalStateException;
	private native void nativeShutdown();
}
