// Stand-in for the car protocol library's BluetoothCallbacks (the library cannot be had): what the
// native side of a BluetoothEndpoint calls back into when the car's Bluetooth messages arrive.
package com.car.autolink.module.protocal.eightthree.project;

public interface BluetoothCallbacks extends NativeCallback
{
	void onAuthenticationData(String authenticationData);
	int onChannelOpened();
	void onPairingResponse(int status, boolean alreadyPaired);
	void onPhoneBluetoothStatusInquire();
	boolean discoverBluetoothService(String deviceName, int rfcomm);
}
