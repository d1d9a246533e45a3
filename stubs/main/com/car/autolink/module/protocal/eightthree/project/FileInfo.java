// Stand-in for the vendor SDK's FileInfo (the car's protocol library cannot be had): one upgrade
// file as the car and the upgrade server name it, with its version and its size in bytes.
package com.car.autolink.module.protocal.eightthree.project;

public class FileInfo
{
	public String name;
	public String version;
	public int size;

	public FileInfo(String name, String version, int size)
	{
		this.name = name;
		this.version = version;
		this.size = size;
	}
}
