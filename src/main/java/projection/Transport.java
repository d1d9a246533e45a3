package projection;

import java.io.IOException;

/**
 * The byte source the frame reader of a FrameIoController reads from.
 */
public interface Transport {
    /**
     * Reads at most length bytes into buffer starting at offset and returns the count read.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
