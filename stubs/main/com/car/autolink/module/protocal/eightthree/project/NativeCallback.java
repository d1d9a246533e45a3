// Stand-in for the vendor SDK's NativeCallback (the car's protocol library cannot be had): the
// marker type of the objects the native channels call back into.
package com.car.autolink.module.protocal.eightthree.project;

public interface NativeCallback
{
}
