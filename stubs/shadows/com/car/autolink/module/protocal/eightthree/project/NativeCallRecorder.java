// Part of the stand-ins for the native side of the car's protocol library (it cannot be had): the
// record the recording shadows keep of each native call, so a run can read what reached the car.
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeCallRecorder
{
	// One entry a native call: the method's name, then its arguments.
	public final List<Object[]> sent = new CopyOnWriteArrayList<>();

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
}
