// Stand-in for the native side of VendorExtension (the car's protocol library cannot be had): a
// Robolectric shadow that records each native call (the bytes given to nativeSend, ...), so a run
// can read what reached the car.
package com.car.autolink.module.protocal.eightthree.project;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VendorExtension.class)
public class ShadowVendorExtension extends NativeCallRecorder
{
	@Implementation
	protected int nativeInit(int version, long manufacturer)
	{
		sent.add(new Object[] {"nativeInit", version, manufacturer});
		return 0;
	}

	@Implementation
	protected void nativeShutdown()
	{
		sent.add(new Object[] {"nativeShutdown"});
	}

	@Implementation
	protected void nativeSend(byte[] data)
	{
		sent.add(new Object[] {"nativeSend", data.clone()});
	}
}
