/*
 * Common view of a channel backed by a native object: its native handle, and a way to release it.
 */
package projection;

public interface NativeChannel {
    long getNativeInstance();
    void destroy();

}
