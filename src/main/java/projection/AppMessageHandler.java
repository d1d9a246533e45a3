package projection;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import events.AutoRotationEvent;
import events.ByeByeRequestEvent;
import events.ByeByeResponseEvent;
import events.DisconnectedEvent;
import events.UnrecoverableErrorEvent;
import messages.CarInfoNotification;
import messages.StatusNotification;

public final class AppMessageHandler implements GalReceiver.AppMessageListener {
    public final ProjectionSession session;

    public AppMessageHandler(ProjectionSession session) {
        this.session = session;
    }

    @Override
    public final void onByeByeResponse() {
        l4.d_2.b().e(new ByeByeResponseEvent());
    }

    @Override
    public final void onByeByeRequest(int reason) {
        l4.d_2.b().e(new ByeByeRequestEvent());
    }

    @Override
    public final void onAutoRotationRequest(boolean reason) {
        l4.d_2.b().e(new AutoRotationEvent(reason));
    }

    @Override
    public final void onUnrecoverableError(int errorType) {
        l4.d_2.b().e(new UnrecoverableErrorEvent());
    }

    @Override
    public final void onVersionCallback(short z, short z2) {
    }

    @Override
    public final void onDisconnected() {
        a2.c_2.n0("f").d("onDisconnected");
        l4.d_2.b().e(new DisconnectedEvent());
    }

    @Override
    public final void onCarInfoCallback(String platform, String carManufacturer, String carName, String modelID, String serialNum, String carSystemVersion, String homeAppPath, String deviceName, String uniqueID, String carBtModuleMac, String uniqueArea, int accessoryInfoBitmap) {
        ProjectionSession projectionSession = this.session;
        projectionSession.carName = uniqueID;
        if (platform == null) {
            projectionSession.dispatcher.s(new StatusNotification(2));
        } else {
            projectionSession.dispatcher.s(new CarInfoNotification());
        }
    }
}
