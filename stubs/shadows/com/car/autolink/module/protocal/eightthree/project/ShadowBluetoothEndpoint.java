// Stand-in for the native side of BluetoothEndpoint (the car's protocol library cannot be had): a
// Robolectric shadow that records each native call (the address and method of each pairing
// request, the Bluetooth status, ...), so a run can read what reached the car, and gives the
// endpoint's BluetoothCallbacks, through which the native side brings the car's messages.
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothEndpoint.class)
public class ShadowBluetoothEndpoint
{
	@RealObject
	private BluetoothEndpoint realEndpoint;
	// One entry a native call: the method's name, then its arguments.
	public final List<Object[]> sent = new CopyOnWriteArrayList<>();

	/**
	 * The callbacks the native side calls when the car's Bluetooth messages arrive.
	 */
	public BluetoothCallbacks callbacks()
	{
		return ReflectionHelpers.getField(realEndpoint, "mBluetoothListener");
	}

	/**
	 * The arguments of each call of the named method, in order.
	 */
	public List<Object[]> calls(String method)
	{
		List<Object[]> calls = new ArrayList<>();
		for (Object[] call : sent) {
			if (call[0].equals(method)) {
				calls.add(call);
			}
		}
		return calls;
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
