// Stand-in for the system's screen-capture grant (Robolectric cannot grant a MediaProjection): the
// answer the capture permission screen gives, an intent holding the system's projection binder.
// Here that binder is played by a proxy of IMediaProjection that keeps the callback the projection
// registers at start, so stopBySystem() can stop the projection as the system does, and records
// whether the app stopped it.
package projection2;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import java.lang.reflect.Proxy;

public final class CaptureGrant {
    public IMediaProjectionCallback callback;
    public volatile boolean stopped;

    /** The result data of the permission screen, as MediaProjectionManager.getMediaProjection reads it. */
    public Intent answer() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        callback = (IMediaProjectionCallback) args[0];
                    } else if (method.getName().equals("stop")) {
                        stopped = true;
                    }
                    // Every other call answers null, so a call whose result is a primitive throws
                    // NullPointerException, unlike the system's projection.
                    return null;
                });
        Binder binder = new Binder();
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** The system ends the capture, as when the user stops it from the status bar. */
    public void stopBySystem() throws RemoteException {
        callback.onStop();
    }
}
