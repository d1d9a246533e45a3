/*
 * Receives incoming vendor bytes together with a length, returning an int.
 */
package com.car.autolink.module.protocal.eightthree.project;

public interface VendorExtensionCallbacks extends NativeCallback
{
	public int dataAvailable(byte [] data,  int length);
}
