/*
 * Wraps a native upgrade channel. create passes a version and a manufacturer value to native
 * initialization, and destroy shuts it down. The public native methods send upgrade and download
 * events across the channel: version-check failure, checksum result, start, file info, file data
 * and progress.
 */
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;

import projection.NativeChannel;

public class UpgradeChannel implements NativeChannel
{
	/**
	 * Returned by getNativeInstance. No Java line here assigns it, so it reads 0 unless native
	 * code writes the field.
	 */
	private long mNativeUpgradeChannel;
	private UpgradeChannelCallbacks mUpgradeCallbacks;

	public UpgradeChannel(UpgradeChannelCallbacks listener)
	{
		mUpgradeCallbacks = listener;
	}
	
	
	public boolean create(int version, long manufacturer)
	{
		// Success means exactly a 0 result. An IllegalStateException declared by nativeInit is not
		// caught, so it reaches the caller of create.
		int result = nativeInit(version, manufacturer);
		return (result == 0);
	}

	@Override
	public void destroy()
	{
		nativeShutdown();
	}
	@Override
	public long getNativeInstance() {
		return mNativeUpgradeChannel;
	}

	//native
	private native int nativeInit(int version, long manufacturer) throws IllegalStateException;
	private native void nativeShutdown();

	//sendEvent
	public native void sendCheckVersionFail(int error);
	public native int sendUpgradeProgress();
	public native void sendChecksumValue(boolean pass);
	public native void sendUpgradeStart();
	public native void sendUpgradeInfoNotif(ArrayList<FileInfo> list);
	public native void sendUpgradeFileData(byte[] data,int checksum);
	public native void sendDownloadstart();
	public native void sendDownloadProgress(int progress);
	public native void sendDownloadFail(int errCode);
}
