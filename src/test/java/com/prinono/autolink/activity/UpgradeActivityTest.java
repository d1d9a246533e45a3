/*
 * Robolectric tests of the upgrade screen against a real AutolinkService created in the test, with
 * the application's bindService routed to that service's binder. Each test starts a service and
 * then opens the activity, so that the activity binds to it. The tests then check either the text
 * the screen restores from the service state, or that the activity removed its callback and
 * unbound once the link ended or the screen was left. Every started service controller goes into a
 * list, and the @After method destroys whatever is still in it.
 */
package com.prinono.autolink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.prinono.autolink.R;
import com.prinono.autolink.service.AutolinkService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import events.ByeByeRequestEvent;
import events.ByeByeResponseEvent;
import events.DisconnectedEvent;
import events.UnrecoverableErrorEvent;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<AutolinkService>> services = new ArrayList<>();

    private AutolinkService startService() {
        // The service is only created, not started. It comes to life through the binding below.
        ServiceController<AutolinkService> controller = Robolectric.buildService(AutolinkService.class).create();
        services.add(controller);
        // Binding to AutolinkService's component now hands out this service's binder. The loop
        // tests register a new service before opening each activity, so each activity binds the
        // newest one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutolinkService.class), controller.get().binder);
        return controller.get();
    }

    private UpgradeActivity open() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // setup() runs the activity through create, start and resume. Idling the main looper then
        // lets the binding complete, so the connection callback has run before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void stopServices() {
        // Destroys each service still listed, so no service outlives its test.
        for (ServiceController<AutolinkService> controller : services) controller.destroy();
    }

    @Test
    public void bindingRestoresTheScreenOfEachServiceState() {
        AutolinkService service = startService();
        // The 5000-byte size shows as 4KB further down, which fits whole-kilobyte truncation: 5000
        // / 1024 = 4.
        service.fileNum = 2;
        service.fileSize = 5000;
        // States and expected texts are paired by index. For example, state 3 must show
        // version_fail. State 0 comes last and must show connect_success.
        int[] states = {1, 2, 3, 4, 5, 6, 7, 8, 0};
        int[] texts = {R.string.version_start, R.string.version_download, R.string.version_fail, R.string.download_start,
                R.string.download_complete, R.string.download_fail, R.string.transport_start, R.string.transport_fail, R.string.connect_success};
        for (int i = 0; i < states.length; i++) {
            service.state = states[i];
            // A fresh activity is opened for every state, so each check reads the state at bind
            // time rather than a later update.
            UpgradeActivity activity = open();
            assertEquals(app.getString(texts[i]), activity.stateText.getText().toString());
            // Only state 2 also fills in the file summary and shows the download button.
            if (states[i] == 2) {
                assertEquals("file num:2 size:4KB can be upgraded", activity.infoText.getText().toString());
                assertEquals(View.VISIBLE, activity.downButton.getVisibility());
            }
        }
    }

    @Test
    public void linkEndAndStopCloseTheScreenAfterUnregisteringAndUnbindingOnce() {
        // The null entry picks the branch that destroys the service instead of posting an event.
        Object[] linkEvents = {new ByeByeRequestEvent(), new ByeByeResponseEvent(), new DisconnectedEvent(), new UnrecoverableErrorEvent(), null};
        for (Object event : linkEvents) {
            AutolinkService service = startService();
            UpgradeActivity activity = open();
            // The activity registered its callback with the service while binding.
            assertTrue(service.callbacks.contains(activity.callback));
            if (event != null) {
                // No looper idling follows the post, so the activity must have finished,
                // unregistered and unbound by the time post returns.
                EventBus.getDefault().post(event);
            } else {
                // Removed from the list before destroying it, so the @After method does not
                // destroy it again.
                services.remove(services.size() - 1).destroy();
            }
            assertTrue(activity.isFinishing());
            assertFalse(service.callbacks.contains(activity.callback));
            // The count must be exactly 1: an unbind done twice, or not at all, fails.
            assertEquals(1, Collections.frequency(shadowOf(app).getUnboundServiceConnections(), activity.serviceConnection));
        }
    }

    @Test
    public void leavingTheScreenUnregistersAndUnbinds() {
        AutolinkService service = startService();
        ActivityController<UpgradeActivity> screen = Robolectric.buildActivity(UpgradeActivity.class).setup();
        UpgradeActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // A back press followed by the rest of the lifecycle. Leaving the screen this way must
        // still unregister and unbind exactly once.
        activity.getOnBackPressedDispatcher().onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(service.callbacks.contains(activity.callback));
        assertEquals(1, Collections.frequency(shadowOf(app).getUnboundServiceConnections(), activity.serviceConnection));
    }
}
