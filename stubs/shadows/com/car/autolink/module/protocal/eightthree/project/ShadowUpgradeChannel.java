// Stand-in for the native side of UpgradeChannel (the car's protocol library cannot be had): a
// Robolectric shadow that records each send call, so a run can read what reached the car, and
// hands out the channel's callbacks, through which the car's side is played.
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(UpgradeChannel.class)
public class ShadowUpgradeChannel extends NativeCallRecorder
{
	@RealObject
	public UpgradeChannel realChannel;

	public UpgradeChannelCallbacks callbacks()
	{
		return ReflectionHelpers.getField(realChannel, "mUpgradeCallbacks");
	}

	@Implementation
	protected void sendCheckVersionFail(int error)
	{
		sent.add(new Object[] {"sendCheckVersionFail", error});
	}

	@Implementation
	protected void sendChecksumValue(boolean pass)
	{
		sent.add(new Object[] {"sendChecksumValue", pass});
	}

	@Implementation
	protected void sendUpgradeStart()
	{
		sent.add(new Object[] {"sendUpgradeStart"});
	}

	@Implementation
	protected void sendUpgradeInfoNotif(ArrayList<FileInfo> list)
	{
		sent.add(new Object[] {"sendUpgradeInfoNotif", new ArrayList<>(list)});
	}

	@Implementation
	protected void sendUpgradeFileData(byte[] data, int checksum)
	{
		sent.add(new Object[] {"sendUpgradeFileData", data.clone(), checksum});
	}

	@Implementation
	protected void sendDownloadstart()
	{
		sent.add(new Object[] {"sendDownloadstart"});
	}

	@Implementation
	protected void sendDownloadProgress(int progress)
	{
		sent.add(new Object[] {"sendDownloadProgress", progress});
	}

	@Implementation
	protected void sendDownloadFail(int errCode)
	{
		sent.add(new Object[] {"sendDownloadFail", errCode});
	}
}
