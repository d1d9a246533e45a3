/*
 * ContentReceiver whose passThrough returns the same payload object, unchanged.
 */
package ui;

public final class IdentityInterceptor implements ContentReceiver {
    @Override
    public final ContentPayload passThrough(ContentPayload payload) {
        return payload;
    }
}
