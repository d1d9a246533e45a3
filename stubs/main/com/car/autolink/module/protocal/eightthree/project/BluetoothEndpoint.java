// Stand-in for the car protocol library's BluetoothEndpoint (the library cannot be had): the Java
// layer of the Bluetooth channel. Like VideoSource and VendorExtension it hands each send to its
// native side (shadowed under Robolectric), which calls back through the BluetoothCallbacks.
package com.car.autolink.module.protocal.eightthree.project;

public class BluetoothEndpoint implements NativeCallback
{
	/**
	 * Only the native side writes this handle.
	 */
	private long mNativeBluetoothEndpoint;
	private BluetoothCallbacks mBluetoothListener;

	public BluetoothEndpoint(BluetoothCallbacks listener)
	{
		mBluetoothListener = listener;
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
		return mNativeBluetoothEndpoint;
	}

	//native
	private native int nativeInit(int version, long manufacturer) throws IllegalStateException;
	private native void nativeShutdown();

	//send
	public native void nativeSendPairingRequest(String phoneAddress, int pairingMethod);
	public native void nativeSendBluetoothStatus(int status, boolean connected);
}
