/*
 * Runs one side of framed I/O over the controller's transport. The reader reads a 4-byte header
 * and asks the callbacks for the body length. It then reads the body after the header and hands
 * header plus body on, until a short read, a bad size or a close. The writer takes frames from the
 * callbacks and writes them to the USB accessory connection's output stream. An I/O failure on
 * either side closes the controller and reports onIoError, which stops the other thread too.
 */
package projection;

import java.io.IOException;

import autolink.ProtocolBridge;
import app.usb.UsbAccessoryTransport;
import protocol.ProtocolClient;

/**
 * Reader (mode 0) or writer (mode 1) thread for length-prefixed frames.
 */
public final class FrameIoThread extends Thread {
    public final FrameIoController owner;
    public final int mode;

    public FrameIoThread(FrameIoController frameIoController, int i) {
        super(i == 1 ? "WriterThread" : "ReaderThread");
        this.mode = i;
        this.owner = frameIoController;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Negative values raise an Android thread's scheduling priority, so frame I/O is
                // favoured over normal work.
                android.os.Process.setThreadPriority(-19);
                // 65544 bytes hold the 4-byte header plus a body of at most 65540 bytes, the limit
                // checked below.
                byte[] buffer = new byte[65544];
                while (!this.owner.closed.get()) {
                    int readBuffer = readFully(buffer, 0, 4);
                    if (readBuffer != 4) {
                        logging.Logger.tag("InputOutputThreads").e("read returned " + readBuffer + " while expecting 4");
                        break;
                    }
                    // The callbacks get the buffer whose first 4 bytes are the header just read,
                    // and they decide the body length.
                    int frameSizeToRead = this.owner.callbacks.getFrameSizeToRead(buffer, 4);
                    // Rejects negative sizes and bodies that would overrun the buffer. For
                    // example, 65541 is more than 65544 - 4 = 65540 and ends the reader.
                    if (frameSizeToRead < 0 || frameSizeToRead > buffer.length - 4) {
                        logging.Logger.tag("InputOutputThreads").e("frame size " + frameSizeToRead + " exceeds buffer capacity " + (buffer.length - 4));
                        break;
                    }
                    int readBuffer2 = readFully(buffer, 4, frameSizeToRead);
                    if (readBuffer2 != frameSizeToRead) {
                        logging.Logger.tag("InputOutputThreads").e("read returned " + readBuffer2 + " while expecting " + frameSizeToRead);
                        break;
                    } else if (!this.owner.closed.get()) {
                        // The length passed counts header plus body, so a 100-byte body delivers
                        // 104 bytes from offset 0. The same buffer is overwritten by the next
                        // frame, so its data must be used or copied before this call returns.
                        this.owner.callbacks.enqueueIncomingFrame(buffer, readBuffer2 + 4);
                    }
                }
                // Runs on every exit from the read loop, whether it ended by a close or by an
                // error.
                this.owner.callbacks.readerTerminated();
                break;
            default:
                android.os.Process.setThreadPriority(-19);
                // Same capacity as the reader's buffer; the callbacks fill it and return how many
                // bytes to write.
                byte[] outBuffer = new byte[65544];
                try {
                    while (!this.owner.closed.get()) {
                        int dequeueOutgoingFrame = this.owner.callbacks.dequeueOutgoingFrame(outBuffer);
                        // A return of 0 ends the writer without closing the controller or
                        // reporting an error.
                        if (dequeueOutgoingFrame == 0) {
                            logging.Logger.tag("InputOutputThreads").e("Writer thread shutting down.");
                            return;
                        }
                        int retries = 0;
                        // With a limit of one attempt, any write failure leads straight to the
                        // max-retry exception.
                        while (retries < 1 && !this.owner.closed.get()) {
                            try {
                                ProtocolBridge protocolBridge = ((ProtocolClient) ((dispatch.Holder) this.owner.transport).sender).bridge;
                                // With no bridge the frame is not written, and the loop moves on
                                // to the next frame.
                                if (protocolBridge != null) {
                                    UsbAccessoryTransport connection = protocolBridge.service.connection;
                                    // A closed connection becomes an IOException, so it takes the
                                    // same failure path as a failed write.
                                    if (!connection.open) {
                                        throw new IOException("Connection was closed.");
                                    }
                                    connection.output.write(outBuffer, 0, dequeueOutgoingFrame);
                                }
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();
                                retries++;
                            }
                        }
                        if (retries >= 1) {
                            throw new IOException("max retry reached");
                        }
                    }
                    return;
                } catch (IOException e2) {
                    logging.Logger.tag("InputOutputThreads").e("Caught exception on write. Exiting." + e2);
                    // Closing first stops the reader as well, since it polls the same flag.
                    this.owner.close();
                    this.owner.callbacks.onIoError();
                    return;
                }
        }
    }

    // Reads up to length bytes; stops early when the controller is closed or a read fails.
    public int readFully(byte[] buffer, int offset, int length) {
        int total = 0;
        while (total < length && !this.owner.closed.get()) {
            try {
                int read = this.owner.transport.read(buffer, offset + total, length - total);
                // A read of 0 or -1 counts as the peer closing. The catch then closes the
                // controller, which ends the loop, and the partial total is returned, so the
                // caller sees a short count.
                if (read > 0) {
                    total += read;
                } else {
                    throw new IOException("the peer has performed an orderly shutdown");
                }
            } catch (IOException e) {
                logging.Logger.tag("InputOutputThreads").e("Caught exception on read. Exiting." + e);
                this.owner.close();
                this.owner.callbacks.onIoError();
            }
        }
        return total;
    }
}
