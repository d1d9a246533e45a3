/*
 * Adds creation from an int and a long, which each implementation passes unchanged to its native
 * object.
 */
package projection;

public interface ChannelHandler extends NativeChannel {
    boolean create(int videoSource, long projectionSession);
}
