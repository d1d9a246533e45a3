/*
 * Covers MainActivity's own flow on the phone: the first-run policy dialog with its buttons and
 * link, launch modes taken from the launch_mode extra, runtime permissions before accessory mode,
 * and reactions to car requests, bus events and screen broadcasts. start builds and sets up the
 * activity with a given intent and then idles the main looper. accept clicks the dialog's OK,
 * which stores acceptance in the "rule" preferences, so later launches in the same test skip the
 * dialog. Tests that need a live car link use AttachedCar instead. answer sends a permission
 * result back along the activity-result path that requestPermissions uses.
 */
package com.prinono.autolink.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import dispatch.Router;

import app.ui.AboutFragment;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.R;

import events.BluetoothPermissionEvent;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import overlay.OverlayParams;
import projection.FrameIoController;
import testing.AttachedCar;
import testing.ShadowCarUsbManager;

/** MainActivity as the start command starts it: the policy dialog, the launch modes, the bus events it handles on the phone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The launcher's intent, as the README's start command gives it for a plain launch. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Creates MainActivity with the intent as the start command does and runs the main looper. */
    public static ActivityController<MainActivity> start(Intent intent) {
        // An explicit component, so the intent addresses MainActivity exactly as a launch would.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work posted during setup before the caller looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Presses the policy dialog's accept button. */
    public static MainActivity accept(ActivityController<MainActivity> controller) {
        // Valid only while the dialog exists: on a launch after acceptance, policyDialog is null.
        controller.get().policyDialog.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static boolean logged(String message) {
        // An exact match, not a substring.
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** The system's answer to the last runtime permission request, the same for each permission. */
    private static void answer(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all set to the same value.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        // The string key is the prefix Activity uses for permission requests, so this dispatch
        // reaches onRequestPermissionsResult with the names and results extras.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void firstLaunchShowsPolicyDialogAndAcceptShowsMainScreen() {
        ActivityController<MainActivity> controller = start(launcher());
        MainActivity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Neither the back key nor a touch outside closes the dialog, so the user has to pick a
        // button.
        assertFalse(shadowOf(dialog).isCancelable() || shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals(activity.getString(R.string.policy_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_text)).getText();
        // Takes the first span of each kind; the checks below show that both cover exactly the
        // link text.
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(activity.getColor(R.color.link), colour.getForegroundColor());
        assertEquals("《Privacy Policy》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Comparing start-end strings shows both ranges when they differ.
        assertEquals(text.getSpanStart(link) + "-" + text.getSpanEnd(link), text.getSpanStart(colour) + "-" + text.getSpanEnd(colour));

        dialog.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertSame(activity.mainFragment,
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(logged("Invalid LaunchMode!")); // a plain launch has no launch_mode: mode 2
        // Acceptance is stored under "rule" in the "rule" preferences.
        assertTrue(activity.getSharedPreferences("rule", 0).getBoolean("rule", false));
        controller.pause().stop().destroy();

        // The preferences persist within the test, so this second launch shows no dialog.
        MainActivity later = start(launcher()).get();
        assertNull(later.policyDialog);
        assertSame(later.mainFragment, later.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void cancelClosesTheDialogAndFinishes() {
        MainActivity activity = start(launcher()).get();
        // Cancel both closes the dialog and finishes the activity.
        activity.policyDialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(activity.policyDialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheLinkClosesTheDialogAndShowsAbout() {
        MainActivity activity = start(launcher()).get();
        TextView text = activity.policyDialog.findViewById(R.id.tv_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.policyDialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutFragment);
    }

    @Test
    public void accessoryLaunchAsksForThePermissionsAndStartsAccessoryModeWhenGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The accessory is attached and already permitted, so only the runtime permissions stand
        // between launch and accessory mode.
        shadowOf(app.getSystemService(UsbManager.class)).setAttachedUsbAccessory(AttachedCar.ACCESSORY);
        shadowOf(app.getSystemService(UsbManager.class)).grantPermission(AttachedCar.ACCESSORY);
        Intent attached = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, AttachedCar.ACCESSORY);
        ActivityController<MainActivity> controller = start(attached);
        MainActivity activity = accept(controller);

        // The request covers exactly MainActivity.permissions, in order.
        assertArrayEquals(MainActivity.permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial shows the permission toast and starts no session.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.permission_describe), ShadowToast.getTextOfLatestToast());
        assertNull(activity.accessorySession);

        controller.newIntent(attached); // attached again: asked again, granted this time
        // The app is granted the permissions, so permission checks agree with the answer given
        // next.
        shadowOf(app).grantPermissions(MainActivity.permissions);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.transport);
        // The io is taken before the destroy so its reader thread can still be reached afterwards.
        FrameIoController io = activity.mainController.protocolSession.session.gal.io;
        controller.pause().stop().destroy();
        // Opens and closes the car's end of the link, then waits at most 5 s for the reader thread
        // to end.
        new FileOutputStream(ShadowCarUsbManager.carEnd).close();
        io.readerThread.join(5000);
    }

    @Test
    public void unknownLaunchModeThrows() {
        ActivityController<MainActivity> controller = start(launcher().putExtra("launch_mode", 5));
        // Launch mode 5 has no case, so accepting the dialog throws with the unhandled value in
        // its message.
        assertEquals("Unhandled case: 5", assertThrows(RuntimeException.class, () -> accept(controller)).getMessage());
    }

    @Test
    public void carAsksForLandscapeThenOverlayIsAddedOnceAllowedAndRemovedOnDestroy() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            MainActivity activity = car.activity;
            // a car that names no platform wants the phone in landscape; its notice goes through the report thread
            car.receiver.listener.onCarInfoCallback(null, "Maker", "Car", "1", "2", "3", "/", "Head unit", "id", "00:11:22:33:44:55", "area", 0);
            // Idles the looper of the Router's first element, a Handler, and then the main looper,
            // so the car's notice reaches the activity.
            shadowOf(((Handler) ((Router) car.session.dispatcher.first).first).getLooper()).idle();
            AttachedCar.idle();
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            // The request opens the overlay permission settings scoped to this app's package.
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
            assertEquals("package:" + activity.getPackageName(), asked.intent.getDataString());
            View overlay = activity.mForceScreenView;
            assertFalse(overlay.isAttachedToWindow());

            // Overlay drawing is allowed before the answer arrives, and the answer is
            // RESULT_CANCELED, yet the overlay still appears. The outcome therefore rests on the
            // overlay setting, not on the result code.
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the window is attached on the next frame
            assertTrue(overlay.isAttachedToWindow());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ((OverlayParams) overlay.getLayoutParams()).screenOrientation);

            // Destroying the activity removes the overlay, drops the controller and session,
            // unregisters the activity from the bus and unregisters the screen receiver.
            car.controller.pause().stop().destroy();
            AttachedCar.idle();
            assertFalse(overlay.isAttachedToWindow());
            assertNull(activity.mainController);
            assertNull(activity.accessorySession);
            assertFalse(EventBus.getDefault().isRegistered(activity));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                    .noneMatch(registered -> registered.broadcastReceiver == activity.screenReceiver));
        }
    }

    @Test
    public void carTurnsAutoRotationOnOnlyWhenSettingsMayBeWritten() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            ContentResolver resolver = car.activity.getContentResolver();
            AppOpsManager appOps = car.activity.getSystemService(AppOpsManager.class);
            // Rotation starts off, so any 1 read later was written by the app.
            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
            // MODE_ERRORED runs first, so the value stays 0; then MODE_ALLOWED, so the same
            // request writes 1. The order matters because the setting is never reset between
            // passes.
            for (int mode : new int[] {AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_ALLOWED}) {
                shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), car.activity.getPackageName(), mode);
                car.receiver.listener.onAutoRotationRequest(true);
                AttachedCar.idle();
                assertEquals(mode == AppOpsManager.MODE_ALLOWED ? 1 : 0,
                        Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
            }
        }
    }

    @Test
    public void bluetoothPermissionEventAsksToEnableBluetooth() {
        MainActivity activity = accept(start(launcher()));
        // The bus event leads the activity to start the system's enable-Bluetooth request.
        EventBus.getDefault().post(new BluetoothPermissionEvent());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void screenOnReachesTheCarAndScreenOffEndsTheLink() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            car.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            AttachedCar.idle();
            ByteBuffer sizeChange = car.awaitMessage(GalReceiver.MSG_SIZE_CHANGE);
            assertEquals(1, sizeChange.getInt()); // mode 1, value 0
            assertEquals(0, sizeChange.getInt());

            // Screen off finishes the activity, which ends the link.
            car.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            AttachedCar.idle();
            assertTrue(car.activity.isFinishing());
        }
    }
}
