// Stand-in for the native side of VideoSource (the car's protocol library cannot be had): a
// Robolectric shadow that records each native call (the sizes given to sendStart, the bytes given
// to sendData, ...), so a run can read what reached the car.
package com.car.autolink.module.protocal.eightthree.project;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoSource.class)
public class ShadowVideoSource extends NativeCallRecorder
{
	/**
	 * What isStartResponseMessageExist answers: whether the car still owes the answer to a start.
	 */
	public boolean startResponsePending;

	@Implementation
	protected void sendDisplayAreaChangeResponse()
	{
		sent.add(new Object[] {"sendDisplayAreaChangeResponse"});
	}

	@Implementation
	protected void sendSetup(int maxUnackedFrame)
	{
		sent.add(new Object[] {"sendSetup", maxUnackedFrame});
	}

	@Implementation
	protected void sendStart(int session, int configId, int screenWidth, int screenHeight)
	{
		sent.add(new Object[] {"sendStart", session, configId, screenWidth, screenHeight});
	}

	@Implementation
	protected void sendData(long timeStamp, byte[] buf, int start, int end)
	{
		sent.add(new Object[] {"sendData", timeStamp, Arrays.copyOf(buf, buf.length), start, end});
	}

	@Implementation
	protected void sendStop()
	{
		sent.add(new Object[] {"sendStop"});
	}

	@Implementation
	protected void sendVideoFocusRequestNotifi(int focus, int unsolicited, int configId)
	{
		sent.add(new Object[] {"sendVideoFocusRequestNotifi", focus, unsolicited, configId});
	}

	@Implementation
	protected boolean isStartResponseMessageExist()
	{
		return startResponsePending;
	}
}
