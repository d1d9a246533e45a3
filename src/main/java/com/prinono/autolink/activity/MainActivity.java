/*
 * Runs the phone side of a USB accessory link and relays connection events to the rest of the app.
 * On creation it registers with the event bus, the result launchers and a screen broadcast
 * receiver. It then either shows a modal policy dialog or, if the policy was accepted before,
 * builds the controller and acts on the launch mode. Accessory mode checks runtime permissions,
 * finds the accessory, asks for USB access through a broadcast and opens a DataConnection. Event
 * subscribers push screen size and capture results to the active protocol session. Any
 * disconnect-type event tears everything down and finishes.
 */
package com.prinono.autolink.activity;

import logging.Logger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import permissions.PermissionRequester;
import permissions.RuntimePermissionRequester;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.prinono.autolink.R;
import com.prinono.autolink.databinding.ActivityMainBinding;

import receiver.ScreenReceiver;

import ui.WindowUtils;

import intent.IntentCallback;

import autolink.AutolinkService;

import events.AutoRotationEvent;
import events.BluetoothPermissionEvent;
import events.ByeByeRequestEvent;
import events.ByeByeResponseEvent;
import events.ConfigurationEvent;
import events.DisconnectedEvent;
import events.LandscapeEvent;
import events.OpenBtEvent;
import events.MediaProjectionEvent;
import events.ProjectionPermissionEvent;
import events.UnrecoverableErrorEvent;
import events.VideoFocusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import nodes.FlagNode;
import nodes.ResetMessage;
import nodes.TripleNode;

import util.CollectionUtils;
import permissions.PermissionChecker;

import result.ResultCallback;

import link.ConnectionListener;

import app.usb.DataConnection;
import app.usb.UsbAccessoryTransport;

import app.ui.AboutFragment;
import app.ui.MainFragment;
import app.ui.Navigator;

import app.dialog.ActivityLinkSpan;
import app.dialog.DialogDismissListener;
import app.dialog.RuleAcceptListener;
import app.dialog.RuleDialogHost;

import task.UiTask;
import overlay.OverlayParams;

import projection.ProjectionCallbacks;

import projection.ProjectionSession;

import projection2.ProjectionRenderer;

import protocol.ProtocolClient;

import audio.BluetoothAudio;

public class MainActivity extends AppCompatActivity
    implements ConnectionListener {

  /**
   * Lock held while mainController is released and cleared in onDestroy and disconnectAndFinish.
   * Both check for null inside the lock, so between them the controller is released at most once.
   */
  public final Object mutex = new Object();
  /**
   * Registered in onCreate for screen off, screen on and user-present broadcasts, and unregistered
   * in onDestroy.
   */
  public final ScreenReceiver screenReceiver = new ScreenReceiver(2, this);
  /** Hears the user's answer to the accessory permission prompt; registered at the first prompt. */
  public ScreenReceiver permissionReceiver;
  /**
   * When set, onDestroy stops this service and clears the field.
   */
  public Intent serviceIntent = null;
  /**
   * Stays null until showMainFragment runs after the policy is accepted, and becomes null again
   * after teardown. For that reason the subscribers copy it to a local and check it for null.
   */
  public AutolinkService mainController;
  /**
   * Copied from ProjectionPermissionEvent.granted just before the system capture prompt is
   * launched.
   */
  public boolean projectionGranted = false;
  /**
   * Blank view that showForceScreenView adds to the window manager as an overlay; onDestroy
   * removes it if it is attached.
   */
  public View mForceScreenView;
  public WindowManager mWindowManager = null;
  public Dialog policyDialog;
  /**
   * While non-null, onNewIntent does not start accessory mode again; disconnectAndFinish closes it
   * and clears it.
   */
  public UsbAccessoryTransport transport;
  /**
   * Created by startAccessoryMode only once USB permission is held; either teardown path releases
   * it.
   */
  public DataConnection accessorySession;
  public MainFragment mainFragment;
  public AboutFragment pendingFragment;
  /**
   * Both launchers are registered in onCreate because AndroidX only allows
   * registerForActivityResult before the activity is started; the results go to ResultCallback
   * with ids 0 and 1.
   */
  public ActivityResultLauncher<Intent> projectionLauncher;
  public ActivityResultLauncher<Intent> overlayLauncher;
  /**
   * Written on the main thread by onVideoFocusEvent; volatile makes the latest value visible to
   * readers on other threads.
   */
  public volatile int videoFocus;

  // 0 starts the USB accessory mode, 2 is reported as invalid, 3 does nothing
  public int launchMode;

  /**
   * Builds the layout, registrations and launch mode first, so they exist on both paths. If the
   * policy was accepted earlier it goes straight to showMainFragment; otherwise it leaves control
   * with the policy dialog's buttons.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WindowUtils.setFitsSystemWindows(getWindow(), false);
    ActivityMainBinding view = ActivityMainBinding.inflate(getLayoutInflater());
    setContentView(view.getRoot());

    // Registration happens before the early return below, so subscribers are live on both paths.
    EventBus.getDefault().register(this);

    // prepare user permit activity result launcher (MediaProjection)
    projectionLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ResultCallback(this, 0));
    // prepare user overlay activity result launcher
    overlayLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ResultCallback(this, 1));
      // the returned launcher is not kept
      ActivityResultCallback<ActivityResult> enableCallback = new IntentCallback(7);
      // Registered here for the same lifecycle reason as the two launchers above.
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          enableCallback);

    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_USER_PRESENT);

    registerReceiver(screenReceiver, filter);
    // Created up front so showForceScreenView and onDestroy always have a view to work with.
    mForceScreenView = new View(this);

    // the launch mode comes from the intent; an attached USB accessory selects accessory mode
    Intent intent = getIntent();
    String action = intent.getAction();

    // With no extra the mode is 2. For example, an ordinary launch without "launch_mode" only logs
    // "Invalid LaunchMode!" in handleLaunchMode, unless the accessory-attached action turns it
    // into 0.
    launchMode = intent.getIntExtra("launch_mode", 2);
    if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
      launchMode = 0;
    }

    // new main fragment and pending fragment
    mainFragment = new MainFragment();
    pendingFragment = new AboutFragment();

    // check policy rules
    this.policyDialog = null;
    RuleDialogHost instance = RuleDialogHost.getInstance();
    // for dialog
    final TextView tv_ok;
    final TextView tv_cancel;
    final TextView tv_title;
    final TextView tv_text;
    String title = getResources().getString(R.string.policy_title);
    // the policy has already been accepted
    if (getSharedPreferences("rule", MODE_PRIVATE).getBoolean("rule", false)) {
      showMainFragment();
      return;
    }
    String text = getResources().getString(R.string.policy_text);
    // Because the dialog can be neither cancelled nor dismissed by an outside tap, only the ok and
    // cancel buttons close it.
    this.policyDialog = new Dialog(this, R.style.POLICY_DIALOG);
    this.policyDialog.setCanceledOnTouchOutside(false);
    this.policyDialog.setCancelable(false);
    this.policyDialog.setContentView(R.layout.layout_rule);
    this.policyDialog.show();

    tv_ok = policyDialog.findViewById(R.id.tv_ok);
    tv_cancel = policyDialog.findViewById(R.id.tv_cancel);
    tv_title = policyDialog.findViewById(R.id.tv_title);
    tv_text = policyDialog.findViewById(R.id.tv_text);
    tv_title.setText(title);

    // The span runs from the opening 《 through the closing 》; the +1 makes the exclusive end sit
    // just past it. For example, in "ab《cd》e" first is 2, 》 is at 5 and last is 6, so the span
    // covers "《cd》".
    int first = text.indexOf("《");
    int last = text.indexOf("》") + 1;
    SpannableStringBuilder spannableString = new SpannableStringBuilder();
    spannableString.append(text);
    spannableString.setSpan(new ActivityLinkSpan(this), first, last,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    // clickable text view
    tv_text.setText(spannableString);
    // color the link text
    spannableString.setSpan(new ForegroundColorSpan(
                                getResources().getColor(R.color.link)), first,
                            last, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    // LinkMovementMethod is what routes taps to the ActivityLinkSpan; without it the span would
    // only be drawn.
    tv_text.setMovementMethod(LinkMovementMethod.getInstance());
    tv_text.setText(spannableString);
    tv_ok.setOnClickListener(
        new RuleAcceptListener(instance, policyDialog, this, this));
    tv_cancel.setOnClickListener(new DialogDismissListener(policyDialog, this));
  }

  /**
   * Writes ACCELEROMETER_ROTATION only when the current value differs from the request: 0 with
   * enable, or 1 without it. For example, a current value of 1 with enable set to true writes
   * nothing. From Android M up the write also needs the user-granted WRITE_SETTINGS access from
   * Settings.System.canWrite; without it nothing happens. Any exception is logged and swallowed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAutoRotationEvent(AutoRotationEvent event) {
    Logger.tagged("MainActivity").d("onAutoRotationEvent");
    if (event == null) {
      return;
    }
    boolean enable = event.enabled;
    int status = 0;
    try {
      status = Settings.System.getInt(getContentResolver(),
                                      Settings.System.ACCELEROMETER_ROTATION,
                                      0);
      // Check for permission before writing settings
      if (status == 0 && enable || status == 1 && !enable) {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          canWriteSettings = Settings.System.canWrite(getApplicationContext());
        }
        if (canWriteSettings) {
          Settings.System.putInt(getContentResolver(),
              Settings.System.ACCELEROMETER_ROTATION,
              enable ? 1 : 0);
        }
      }
    } catch (Exception ex) {
      Logger.tagged("MainActivity").error("Error updating rotation settings", ex);
    }
  }

  /**
   * A Navigator fragment in the container handles back itself. Otherwise the task only moves to
   * the background, so the activity and its link stay alive instead of finishing.
   */
  @Override
  public final void onBackPressed() {
    Fragment navigationFragment =
        getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    if (navigationFragment instanceof Navigator) {
      Navigator navigator = (Navigator) navigationFragment;
      navigator.returnToMain();
    } else {
      moveTaskToBack(true);
    }
  }

  /**
   * Shows the system prompt to turn Bluetooth on. It uses startActivity, so the user's answer is
   * not observed here; failures such as having no handler are logged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressLint("MissingPermission")
  public void onBluetoothPermissionEvent(BluetoothPermissionEvent event) {
    Logger.tagged("MainActivity").d("onBluetoothPermissionEvent");
    try {
      Intent enableBtIntent =
          new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      this.startActivity(enableBtIntent);
    } catch (Exception ex) {
      Logger.tagged("MainActivity").error("Error requesting Bluetooth enable", ex);
    }
  }

  /**
   * Uses the default POSTING thread mode, so the teardown runs on whatever thread posted the
   * event.
   */
  @Subscribe
  public void onByeByeRequestEvent(ByeByeRequestEvent event) {
    Logger.tagged("MainActivity").d("onByeByeEvent");
    disconnectAndFinish();
  }

  /**
   * Same teardown as a bye-bye request, also run on the posting thread.
   */
  @Subscribe
  public void onByeByeResponseEvent(ByeByeResponseEvent event) {
    Logger.tagged("MainActivity").d("onByeByeEvent");
    disconnectAndFinish();
  }

  /**
   * Reports the display's full real size to the session, with width as the long side. The real
   * metrics are swapped when not in landscape: portrait metrics of 1080 wide by 2400 high give
   * width 2400 and height 1080, the same pair that landscape metrics give directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onConfigurationChanged(ConfigurationEvent event) {
    Logger.tagged("MainActivity").d("onConfigurationChanged");
    AutolinkService controller = mainController;
    if (controller != null) {
      Configuration config = event.configuration;

      int width, height;
      WindowManager wm =
          (WindowManager) controller.context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getRealMetrics(metrics);

      if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        height = metrics.heightPixels;
        width = metrics.widthPixels;
      } else {
        height = metrics.widthPixels;
        width = metrics.heightPixels;
      }

      // The orientation and rotation passed on are read fresh from the controller's context, not
      // from the event's configuration.
      controller.onOrientationChange(controller.context.getResources().getConfiguration().orientation,
                                     ((WindowManager) controller.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());

      // store the new size and report it to the connected session
      synchronized (controller) {
        controller.screenHeight = height;
        controller.screenWidth = width;
        ProtocolClient protocolSession = controller.protocolSession;
        if (protocolSession != null) {
          ProjectionSession session = protocolSession.session;
          if (session != null) {
            session.dispatcher.send(new TripleNode(width, height, true));
          }
        }
      }
    }
  }

  /**
   * Every field is nulled after it is released, so teardown already done by disconnectAndFinish is
   * not repeated. unregisterReceiver throws IllegalArgumentException for a receiver that is not
   * registered; that case is logged.
   */
  @Override
  public final void onDestroy() {
    super.onDestroy();

    EventBus.getDefault().unregister(this);

    synchronized (mutex) {
      if (mainController != null) {
        mainController.release();
        mainController = null;
      }
    }

    if (policyDialog != null) {
      policyDialog.dismiss();
      policyDialog = null;
    }

    // Removal happens only while the view is attached, because removing a view that is not added
    // throws.
    if (mForceScreenView != null && mForceScreenView.isAttachedToWindow() &&
        mWindowManager != null) {
      mWindowManager.removeView(mForceScreenView);
      mForceScreenView = null;
    }

    if (accessorySession != null) {
      accessorySession.release();
      accessorySession = null;
    }

    if (serviceIntent != null) {
      stopService(serviceIntent);
      serviceIntent = null;
    }

    try {
      unregisterReceiver(screenReceiver);
      if (permissionReceiver != null) {
        unregisterReceiver(permissionReceiver);
      }
    } catch (IllegalArgumentException e) {
      Logger.tagged("MainActivity").error("Error unregistering receiver", e);
    }

    Logger.tagged("MainActivity").d("Exit!");
  }

  @Subscribe
  public void onDisconnectedEvent(DisconnectedEvent event) {
    Logger.tagged("MainActivity").d("onDisconnectedEvent");
    disconnectAndFinish();
  }

  /**
   * Runs on the main thread, which adding a window view requires.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLandscapeEvent(LandscapeEvent event) {
    Logger.tagged("MainActivity").d("onLandscapeEvent");
    showForceScreenView();
  }

  /**
   * Handles the outcome of the capture prompt. On a grant with data, it creates the
   * MediaProjection; if the event is a reuse it restarts capture, otherwise it sends
   * FlagNode(TRUE) and posts OpenBtEvent with the session's MAC address. On a refusal it clears
   * the projection and posts ResetMessage(7) to the dispatcher. Either way the task moves to the
   * background. RESULT_OK with a null intent does nothing at all.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMediaProjectionEvent(MediaProjectionEvent event) {
    Logger.tagged("MainActivity").d("onMediaProjectionEvent");
    AutolinkService controller = mainController;
    if (controller != null && event != null) {
        Intent projectionIntent = event.intent != null ? event.intent : null;
        // A refusal brings no data, so only a grant needs it.
        if (projectionIntent != null || event.resultCode != Activity.RESULT_OK) {
            ProjectionRenderer vc = controller.videoController;
            int resultCode = event.resultCode;
            if (resultCode == Activity.RESULT_OK) {
                vc.mediaProjection = vc.projectionManager.getMediaProjection(resultCode, projectionIntent);
                if (event.reuse) {
                    vc.startCapture();
                }

                if (!event.reuse && controller.protocolSession != null) {
                    if (controller.protocolSession.session != null) {
                        controller.protocolSession.session.dispatcher.send(new FlagNode(Boolean.TRUE));
                        EventBus.getDefault().post(new OpenBtEvent(controller.protocolSession.session.macAddress));
                    }
                }
            } else {
                vc.mediaProjection = null;

                if (controller.protocolSession != null) {
                    if (controller.protocolSession.session != null) {
                        ResetMessage msg = new ResetMessage(7);
                        controller.protocolSession.session.dispatcher.post(msg);
                    }
                }
            }
            moveTaskToBack(true);
        }
    }
  }

  /**
   * Starts accessory mode only when no transport exists, so a new attach intent does not restart a
   * live link. Any other action sets the mode back to 2.
   */
  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String action = intent.getAction();
    Logger.tagged("MainActivity").d("onNewIntent: " + action);
    if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
      // startAccessoryMode reads the new accessory from the current intent.
      setIntent(intent);
      launchMode = 0;
      if (this.transport == null) {
        handleLaunchMode(launchMode);
      }
    } else {
      launchMode = 2;
    }
  }

  /**
   * The capture prompt's result reaches ResultCallback 0, registered in onCreate. A null event or
   * intent is ignored and leaves projectionGranted unchanged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onProjectionPermissionEvent(ProjectionPermissionEvent event) {
    Logger.tagged("MainActivity").d("onProjectionPermissionEvent");
    Intent projectionIntent =
        event != null && event.intent != null ? event.intent : null;
    if (projectionIntent != null) {
      projectionGranted = event.granted;
      projectionLauncher.launch(projectionIntent);
    }
  }

  @Subscribe
  public void onUnrecoverableErrorEvent(UnrecoverableErrorEvent event) {
    Logger.tagged("MainActivity").d("onUnrecoverableErrorEvent");
    disconnectAndFinish();
  }

  /**
   * Read elsewhere through the volatile field; accessing event.focus assumes the event is
   * non-null.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVideoFocusEvent(VideoFocusEvent event) {
    Logger.tagged("MainActivity").d("onVideoFocusEvent:" + event.focus);
    videoFocus = event.focus;
  }

  /**
   * The guard avoids committing a fragment transaction to an activity that is finishing or already
   * destroyed.
   */
  public final void showPendingFragment() {
    if (!this.isFinishing() && !this.isDestroyed()) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragment_container, this.pendingFragment);
      transaction.commit();
    }
  }

  /**
   * On Android 7.1 (API 25) and up, the overlay needs canDrawOverlays. Without it, the overlay
   * settings screen for this package opens and its result goes to ResultCallback 1. Below API 25
   * the view is added with no check. The system-wide orientation selects OverlayParams 1 for
   * portrait and 2 otherwise.
   */
  public final void showForceScreenView() {
    boolean hasOverlay = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      hasOverlay = Settings.canDrawOverlays(this.getApplicationContext());
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || hasOverlay) {
      Configuration config = Resources.getSystem().getConfiguration();
      OverlayParams layoutParams;

      if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        layoutParams = new OverlayParams(1);
      } else {
        layoutParams = new OverlayParams(2);
      }

      // Removing first lets repeated landscape events re-add the view with new params instead of
      // adding an attached view again; failures are logged.
      if (mForceScreenView != null && mWindowManager != null) {
        try {
          if (mForceScreenView.isAttachedToWindow()) {
            mWindowManager.removeView(mForceScreenView);
          }

          mWindowManager.addView(mForceScreenView, layoutParams);
          Logger.tagged("MainActivity").d("mForceScreenView added to window");
        } catch (Exception ex) {
          Logger.tagged("MainActivity").error("Error adding view in main thread", ex);
        }
      } else {
        Logger.tagged("MainActivity").e("mForceScreenView or mWindow is null");
      }
      return;
    }
    // you need to be allowed to create overlay
    final ActivityResultLauncher<Intent> launcher = overlayLauncher;
    Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    overlayIntent.setData(
        Uri.fromParts("package", getPackageName(), null));
    overlayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    launcher.launch(overlayIntent);
  }

  /**
   * Closes the transport, then the data connection, then the controller under mutex, and finally
   * finishes unless already finishing. Because each field is nulled, a later onDestroy skips them.
   * Callers with POSTING mode run it on the posting thread.
   */
  public final void disconnectAndFinish() {
    Logger.tagged("MainActivity").d("Transport disconnected");

    if (transport != null) {
      transport.close();
      transport = null;
    }

    if (accessorySession != null) {
      accessorySession.release();
      accessorySession = null;
    }

    // stop autolink

    synchronized (mutex) {
      if (mainController != null) {
        mainController.release();
        mainController = null;
      }
    }

    // finish

    if (!isFinishing() && !isDestroyed()) {
      finish();
    }
  }

  /**
   * After the dialog closes, the pending AboutFragment is shown rather than the main fragment.
   */
  public final void dismissPolicyDialog() {
    if (policyDialog != null) {
      policyDialog.dismiss();
    }

    showPendingFragment();
  }

  /**
   * Creates the controller at most once, with its Bluetooth audio and projection renderer, under a
   * lock on this activity. Accessory mode therefore only starts here, after the policy is
   * accepted.
   */
  public final void showMainFragment() {
    synchronized (this) {
      if (mainController == null) {
        AutolinkService controller = new AutolinkService(getApplicationContext());

        controller.audioController =
            new BluetoothAudio(getApplicationContext());
        controller.videoController =
            new ProjectionRenderer(getApplicationContext());
        mainController = controller;
      }
    }

    if (!this.isFinishing() && !this.isDestroyed()) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragment_container, this.mainFragment);
      transaction.commit();
    }

    handleLaunchMode(launchMode);
  }

  public final void startAccessoryMode() {
    Logger.tagged("MainActivity").printer().log(
        "Starting in accessory mode", Log.INFO);

    UsbManager usbManager =
            (UsbManager)getSystemService(Context.USB_SERVICE); // SystemService

    if (null == usbManager) {
      Logger.tagged("MainActivity").e("UsbManager is null");
      return;
    }

    // The accessory named by the current intent comes first; if there is none, the first entry of
    // getAccessoryList is used. An empty or null list ends the attempt.
    UsbAccessory accessory = getIntent().getParcelableExtra("accessory");

    if (accessory == null) {
      UsbAccessory[] accessories = usbManager.getAccessoryList();

      if ((accessories == null || accessories.length == 0)) {
        accessory = null;
      } else {
        accessory = accessories[0];
      }

      if (null == accessory) {
        Logger.tagged("MainActivity").e("accessory is null");
        return;
      }
    }

    // With permission held, the data connection opens and UiTask 12 is posted to the UI thread.
    if (usbManager.hasPermission(accessory)) {
      Logger.tagged("MainActivity").d(accessory.toString());
      accessorySession = new DataConnection(this, accessory);

      this.runOnUiThread(new UiTask(12, this));

    } else {
      Logger.tagged("MainActivity").printer().log(
          "Prompting the user for access to the accessory.",
          Log.INFO);

      // FLAG_ONE_SHOT lets the broadcast fire once, and FLAG_IMMUTABLE meets the mutability-flag
      // rule that newer Android versions enforce.
      int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

      Intent intent = new Intent("com.car.autolink.usb.ACTION_USB_ACCESSORY_PERMISSION");
      // Setting the package keeps the broadcast inside this app, which matches the
      // RECEIVER_NOT_EXPORTED registration below on Android 13 and up.
      intent.setPackage(getPackageName());

      // The answer calls this method again. When it was heard and the permission is still
      // missing, the user refused, and the prompt is not shown again.
      if (permissionReceiver != null) {
        Logger.tagged("MainActivity").e("accessory permission refused");
        return;
      }
      permissionReceiver = new ScreenReceiver(4, this);
      IntentFilter permissionFilter = new IntentFilter(intent.getAction());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(permissionReceiver, permissionFilter);
      }

      PendingIntent usbPi = PendingIntent.getBroadcast(this, 0, intent, flags);
      usbManager.requestPermission(accessory, usbPi);
    }
  }

  // Accessory mode starts once the runtime permissions are granted;
  // otherwise they are requested first
  public final void handleLaunchMode(int lm) {
    // Below Android 12 (API S) only the three legacy permissions are checked, because the
    // Bluetooth runtime permissions do not exist there. If any permission is missing, the whole
    // array is requested and ProjectionCallbacks 3 receives the answer. A mode outside 0, 2 and 3
    // throws; for example, mode 1 raises "Unhandled case: 1".
    if (lm == 0) {
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
        if (PermissionChecker.hasAllPermissions(this,
    CollectionUtils.toList(legacyPermissions))) {
          startAccessoryMode();
        } else {
          PermissionRequester requester =
              new RuntimePermissionRequester(this);
          requester.setPermissions(legacyPermissions);
          requester.request(new ProjectionCallbacks(3, this));
        }
      } else {
        if (PermissionChecker.hasAllPermissions(this,
    CollectionUtils.toList(permissions))) {
          startAccessoryMode();
        } else {
          PermissionRequester requester =
              new RuntimePermissionRequester(this);
          requester.setPermissions(permissions);
          requester.request(new ProjectionCallbacks(3, this));
        }
      }
    } else if (lm == 2) {
      Logger.tagged("MainActivity").e("Invalid LaunchMode!");
    } else if (lm != 3) {
      throw new RuntimeException("Unhandled case: " + lm);
    }
  }

  /**
   * Checked from Android 12 up. hasAllPermissions must report every entry as granted before
   * accessory mode starts.
   */
  public static final String[] permissions = new String[] {
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.READ_PHONE_STATE,
      "android.permission.BLUETOOTH_SCAN",
      "android.permission.BLUETOOTH_CONNECT",
      "android.permission.BLUETOOTH_ADVERTISE",
      "android.permission.POST_NOTIFICATIONS"
  };

  /**
   * The subset checked below Android 12: location and phone state only.
   */
  public static final String[] legacyPermissions = new String[] {
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.READ_PHONE_STATE,
  };

}
