/*
 * Declares the native video side's callbacks: per-session frame acks, channel open, start and stop
 * responses, focus changes, configuration and display changes, and a boolean check of a proposed
 * video configuration.
 */
package com.car.autolink.module.protocal.eightthree.project;

public interface VideoSourceCallbacks extends NativeCallback
{
	int ackCallback(int session, int ackNumber);
	int onChannelOpened();
	int startResponseCallback(boolean playerReady);
	int stopResponseCallback();
	int videoFocusNotifCallback(int mode, boolean unsolicited);
	int configCallback(int videoCount, int configId, int[] width, int height);
	int displayChangeCallback(int pixelAspectRatioE4,int containerMarginWidth, boolean landscape, int containerMarginHeight);
	boolean discoverVideoConfigCallback(int maxFps, int width, int height, int dpi);
}
