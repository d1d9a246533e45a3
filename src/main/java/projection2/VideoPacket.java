package projection2;

/**
 * One encoded video packet on its way to the car: its size in bytes, the MediaCodec buffer flags
 * and the bytes.
 */
public final class VideoPacket {
    public int size;
    /**
     * MediaCodec flags such as BUFFER_FLAG_KEY_FRAME or BUFFER_FLAG_CODEC_CONFIG, tested bitwise.
     */
    public int flags;
    public byte[] data;
}
