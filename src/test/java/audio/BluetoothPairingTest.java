/*
 * Exercises the phone's Bluetooth audio against the car's Bluetooth endpoint.
 * ShadowBluetoothEndpoint records the endpoint's native calls, and the tests invoke its callbacks
 * directly. openBluetooth replays the car's order of events: discover the service, open the
 * Bluetooth channel, wait until the session holds the address, open the video channel, then grant
 * the screen-capture request that follows. Only after that does audio start and a pairing request
 * go out. The adapter's shadow is set before openBluetooth, so its enabled state, address and bond
 * state are already in place when audio starts.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.car.autolink.module.protocal.eightthree.project.BluetoothCallbacks;
import com.car.autolink.module.protocal.eightthree.project.ShadowBluetoothEndpoint;
import com.prinono.autolink.activity.MainActivity;

import java.util.function.BooleanSupplier;

import logging.LogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import projection.ProjectionCallbacks;
import testing.AttachedCar;

/** Bluetooth pairing with the car, the car's Bluetooth side played through the endpoint's shadow. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPairingTest {
    /**
     * The car's Bluetooth address, which audio must end up targeting.
     */
    static final String CAR = "AA:BB:CC:DD:EE:FF";
    /**
     * The phone adapter's own address, which the pairing request must carry.
     */
    static final String PHONE = "11:22:33:44:55:66";

    @Test
    public void carBluetoothServiceStartsAudioPairsAndIsToldWhenBonded() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            BluetoothAudio audio = car.mainController.audioController;
            // Enabled, holding the phone's address, and already bonded to the car, so audio starts
            // without having to enable the adapter or bond.
            shadowOf(audio.adapter).setEnabled(true);
            shadowOf(audio.adapter).setAddress(PHONE);
            shadowOf(audio.adapter.getRemoteDevice(CAR)).setBondState(BluetoothDevice.BOND_BONDED);
            // The car info names CAR as its Bluetooth address, the same address openBluetooth
            // discovers.
            car.receiver.listener.onCarInfoCallback("platform", "maker", "car", "model", "serial",
                    "1.0", "home", "device", "1", CAR, "area", 0);
            ShadowBluetoothEndpoint endpoint = openBluetooth(car, CAR);

            assertEquals(CAR, audio.device.getAddress());
            await(() -> !endpoint.calls("nativeSendPairingRequest").isEmpty());
            // The shadow records arguments in order after the method name: the phone's address,
            // then the number 2.
            assertArrayEquals(new Object[] {"nativeSendPairingRequest", PHONE, 2},
                    endpoint.calls("nativeSendPairingRequest").get(0));

            // Status 1 with paired false is logged as busy and leaves the channel's executor in
            // place.
            endpoint.callbacks().onPairingResponse(1, false);
            assertTrue(logged("ALBluetoothEndpoint", "car's bluetooth is busy"));
            assertNotNull(car.session.bluetoothChannel.executor);

            // Status 0 with paired true clears the executor and is followed by a status report
            // carrying 5 and true.
            endpoint.callbacks().onPairingResponse(0, true);
            assertNull(car.session.bluetoothChannel.executor);
            await(() -> !endpoint.calls("nativeSendBluetoothStatus").isEmpty());
            assertArrayEquals(new Object[] {"nativeSendBluetoothStatus", 5, true},
                    endpoint.calls("nativeSendBluetoothStatus").get(0));
        }
    }

    @Test
    public void adapterOffIsEnabledForOlderTargetsAndThenPairs() throws Exception {
        // Target SDK 32 is below Android 13, the first version on which apps may no longer turn
        // the adapter on themselves. It is set before the fixture launches, so the controller sees
        // it from the start.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 32;
        try (AttachedCar car = new AttachedCar()) {
            BluetoothAudio audio = car.mainController.audioController;
            shadowOf(audio.adapter).setEnabled(false);
            ShadowBluetoothEndpoint endpoint = openBluetooth(car, CAR);

            // The adapter was off and is now on, which shows audio enabled it directly instead of
            // asking the user.
            assertTrue(audio.adapter.isEnabled());
            await(() -> !endpoint.calls("nativeSendPairingRequest").isEmpty());
        }
    }

    @Test
    public void invalidAddressIsLoggedAndRefusedEnablingAsksTheUser() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            BluetoothAudio audio = car.mainController.audioController;
            shadowOf(audio.adapter).setEnabled(false);
            // "car" is not a valid Bluetooth address, so no device can be looked up for it.
            openBluetooth(car, "car");

            assertTrue(logged("BtAudioAdapter", "invalid address:car"));
            // Here the adapter stays off and the user is asked to enable it through
            // ACTION_REQUEST_ENABLE.
            assertFalse(audio.adapter.isEnabled());
            assertTrue(started(car, BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    @Test
    public void pairingEventBondsAnUnbondedDeviceAndLogsFailuresAndInvalidAddresses() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            BluetoothDevice device = car.mainController.audioController.adapter.getRemoteDevice(CAR);
            // Without setCreatedBond the shadow device's createBond fails, so this not-paired
            // response ends in the pairing error log.
            BluetoothCallbacks bt = endpoint(car).callbacks();
            bt.discoverBluetoothService(CAR, 1);
            bt.onPairingResponse(0, false);
            await(() -> logged("BtAudioAdapter", "Error while pairing with device"));

            // Once createBond is allowed to succeed, the same response leaves the device bonded.
            shadowOf(device).setCreatedBond(true);
            bt.onPairingResponse(0, false);
            await(() -> device.getBondState() == BluetoothDevice.BOND_BONDED);

            LogManager.config.level = Log.DEBUG; // an invalid address is logged at debug
            // The invalid address replaces CAR, and the next not-paired response logs it instead
            // of bonding.
            bt.discoverBluetoothService("car", 1);
            bt.onPairingResponse(0, false);
            await(() -> logged("BtAudioAdapter", "valid bt mAddress:car"));
        }
    }

    @Test
    public void releaseUnregistersTheBluetoothReceiverEvenIfItWasNeverRegistered() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // The receiver is registered while the link is up and gone after the car's bye-bye
            // request.
            BluetoothStateReceiver receiver = car.mainController.audioController.receiverRegistration.receiver;
            assertTrue(registered(receiver));
            car.receiver.listener.onByeByeRequest(0);
            assertFalse(registered(receiver));
        }
        // The policy was accepted in the first run, so the main screen comes at once.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        AttachedCar.idle();
        ReceiverRegistration registration = app.get().mainController.audioController.receiverRegistration;
        // Unregistering by hand first means the destroy below releases a receiver that is no
        // longer registered. The test passes only if that release does not throw.
        registration.context.unregisterReceiver(registration.receiver);
        app.pause().stop().destroy();
        assertNull(app.get().mainController);
    }

    static ShadowBluetoothEndpoint endpoint(AttachedCar car) {
        // The shadow attached to the channel's endpoint object gives both the recorded native
        // calls and the callbacks the car would make.
        return Shadow.extract(car.session.bluetoothChannel.endpoint);
    }

    /**
     * The car finds its Bluetooth service with address and opens the channel; its video channel
     * opens before capture runs and the user grants capture, after which the app starts audio.
     */
    static ShadowBluetoothEndpoint openBluetooth(AttachedCar car, String address) throws Exception {
        ShadowBluetoothEndpoint endpoint = endpoint(car);
        endpoint.callbacks().discoverBluetoothService(address, 1);
        endpoint.callbacks().onChannelOpened();
        // Polls because the discovered address reaches the session only after the looper has run.
        await(() -> address.equals(car.session.macAddress));
        ((ProjectionCallbacks) car.session.videoChannel.videoSource.mVideoListener).onChannelOpened();
        ShadowActivity activity = shadowOf(car.activity);
        // A one-element array, because a lambda can capture only effectively final locals but
        // still needs to store the request it finds.
        ShadowActivity.IntentForResult[] capture = new ShadowActivity.IntentForResult[1];
        await(() -> (capture[0] = activity.getNextStartedActivityForResult()) != null);
        activity.receiveResult(capture[0].intent, Activity.RESULT_OK, new Intent());
        AttachedCar.idle();
        return endpoint;
    }

    static boolean started(AttachedCar car, String action) {
        // Drains the started-activity queue oldest first. Every intent it passes over is consumed,
        // so a second call for the same action returns false.
        for (Intent intent; (intent = shadowOf(car.activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    static boolean registered(BluetoothStateReceiver receiver) {
        // Compares by identity, so another registered instance of the same receiver class does not
        // count.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == receiver);
    }

    static boolean logged(String tag, String text) {
        // Uses contains, so the text may be part of a longer message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the main looper until condition holds; fails after 5 seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The wall-clock deadline is checked only after an idle and a check, so the condition
        // always gets at least one try, even if that first idle takes longer than 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            AttachedCar.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met within 5 s", System.currentTimeMillis() < deadline);
            // The short sleep gives other threads time to progress between idles.
            Thread.sleep(10);
        }
    }
}
