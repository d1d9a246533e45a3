/*
 * Callbacks that a FrameIoThread pair uses to size frames, hand over read frames, fetch frames to
 * write and report errors or the reader's exit.
 */
package projection;

public interface FrameTransport {
    /** 填入 out 並回傳有效長度；回傳 0 表示當前無可送幀（writer 執行緒結束）。 */
    int dequeueOutgoingFrame(byte[] out);

    void enqueueIncomingFrame(byte[] buf, int totalLen);

    void onIoError();

    void readerTerminated();

    int getFrameSizeToRead(byte[] frame, int bodyOffsetLimit);
}
