package com.google.android.material.datepicker;

/**
 * One encoded video packet on its way to the car: a is the size in bytes, b the MediaCodec buffer
 * flags, c the bytes. Not part of the Material library; the name is the one the encoder code uses.
 */
public final class p_2 {
    public int a;
    public int b;
    public byte[] c;
}
