/*
 * Wraps a native vendor-extension endpoint that carries raw bytes. create reports success only
 * when nativeInit returns 0, sendData forwards the array unchanged to nativeSend, and destroy
 * shuts the native side down.
 */
package com.car.autolink.module.protocal.eightthree.project;

public class VendorExtension implements NativeCallback 
{
	private long mNativeVendorExtension;
	private VendorExtensionCallbacks mVendorListener;

	public VendorExtension(VendorExtensionCallbacks listener)
	{
		mVendorListener = listener;
	}
	
	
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
		return mNativeVendorExtension;
	}

	//native
	private native int nativeInit(int version, long manufacturer) throws IllegalStateException;
	private native void nativeShutdown();

	//sendEvent
	public void sendData(byte[] data)
	{
		nativeSend(data);
	}
	private native void nativeSend(byte[] data);
	
}
