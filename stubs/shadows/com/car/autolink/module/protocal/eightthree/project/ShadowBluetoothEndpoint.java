// Stand-in for the native side of BluetoothEndpoint (the car's protocol library cannot be had): a
// Robolectric shadow that records each native call (the address and method of each pairing
// request, the Bluetooth status, ...), so a run can read what reached the car, and gives the
// endpoint's BluetoothCallbacks, through which the native side brings the car's messages.
package com.car.autolink.module.protocal.eightthree.project;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothEndpoint.class)
public class ShadowBluetoothEndpoint extends NativeCallRecorder
{
	@RealObject
	private BluetoothEndpoint realEndpoint;

	/**
	 * The callbacks the native side calls when the car's Bluetooth messages arrive.
	 */
	public BluetoothCallbacks callbacks()
	{
		return ReflectionHelpers.getField(realEndpoint, "mBluetoothListener");
	}

	@Implementation
	protected void nativeSendPairingRequest(String phoneAddress, int pairingMethod)
	{
		sent.add(new Object[] {"nativeSendPairingRequest", phoneAddress, pairingMethod});
	}

	@Implementation
	protected void nativeSendBluetoothStatus(int status, boolean connected)
	{
		sent.add(new Object[] {"nativeSendBluetoothStatus", status, connected});
	}
}
