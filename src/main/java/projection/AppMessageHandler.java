/*
 * Turns the car's application messages into app-wide events. Bye-bye requests and responses,
 * auto-rotation, unrecoverable errors and disconnection are each posted as an event on the default
 * EventBus. Car information updates the owning session and reports a leaf on its dispatcher. The
 * handler keeps no state beyond the session it was built with.
 */
package projection;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import events.AutoRotationEvent;
import events.ByeByeRequestEvent;
import events.ByeByeResponseEvent;
import events.DisconnectedEvent;
import events.UnrecoverableErrorEvent;
import nodes.EmptyLeaf;
import nodes.StatusLeaf;
import org.greenrobot.eventbus.EventBus;

public final class AppMessageHandler implements GalReceiver.AppMessageListener {
    public final ProjectionSession session;

    public AppMessageHandler(ProjectionSession session) {
        this.session = session;
    }

    @Override
    public final void onByeByeResponse() {
        EventBus.getDefault().post(new ByeByeResponseEvent());
    }

    @Override
    public final void onByeByeRequest(int reason) {
        // The reason code is dropped; subscribers get an event that carries no reason.
        EventBus.getDefault().post(new ByeByeRequestEvent());
    }

    @Override
    public final void onAutoRotationRequest(boolean reason) {
        EventBus.getDefault().post(new AutoRotationEvent(reason));
    }

    @Override
    public final void onUnrecoverableError(int errorType) {
        // errorType is not carried into the event.
        EventBus.getDefault().post(new UnrecoverableErrorEvent());
    }

    @Override
    public final void onVersionCallback(short major, short minor) {
    }

    @Override
    public final void onDisconnected() {
        logging.Logger.tag("f").d("onDisconnected");
        EventBus.getDefault().post(new DisconnectedEvent());
    }

    @Override
    public final void onCarInfoCallback(String platform, String carManufacturer, String carName, String modelID, String serialNum, String carSystemVersion, String homeAppPath, String deviceName, String uniqueID, String carBtModuleMac, String uniqueArea, int accessoryInfoBitmap) {
        ProjectionSession projectionSession = this.session;
        // Of all the car details, only uniqueID is kept, and it is stored as carName.
        projectionSession.carName = uniqueID;
        // The choice of leaf depends only on whether platform is null, not on its content.
        if (platform == null) {
            projectionSession.dispatcher.report(new StatusLeaf(2));
        } else {
            projectionSession.dispatcher.report(new EmptyLeaf());
        }
    }
}
