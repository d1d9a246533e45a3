/*
 * Declares the events the upgrade side reports back: channel open with version strings, transport
 * start and completion, server file lists, and checksum or data requests over a file range.
 */
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;

public interface UpgradeChannelCallbacks extends NativeCallback
{
	public void transportStart();
	public void transportComplete(boolean bSuccess);
	public void downladServerFile(ArrayList<FileInfo> list);
	public void compareServerVersion(ArrayList<FileInfo> list);
	public void onChannelOpened(String version, String manufacturer);
	public void checksum(String path,int start,int length,int blocksize,int total);
	public void getData(String path,int start,int endPos,int blocksize,int sequence,int checksum);
}
