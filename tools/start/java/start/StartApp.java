package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, the way the system would: the activity the manifest
 * names for the intent is created with that intent (MainApplication first), the main looper runs
 * until idle, then the texts of every window (dialogs included) and the latest toast are printed
 * and the screen is drawn to a PNG.
 *
 * Arguments: launch (a plain launcher start, the default) or accessory (USB_ACCESSORY_ATTACHED with
 * an attached accessory the app has permission for); optionally the PNG path, by default
 * target/start-&lt;mode&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Arguments travel as system properties because the test method takes none; running it through
     * JUnit lets Robolectric build its sandbox around it.
     */
    public static void main(String[] args) {
        System.setProperty("start.mode", args.length > 0 ? args[0] : "launch");
        // An empty path means the default, worked out in the test from the mode.
        System.setProperty("start.png", args.length > 1 ? args[1] : "");
        // Robolectric then instruments the Android jars itself at run time instead of loading
        // preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The host's main thread keeps the JVM alive, so the run ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException, ClassNotFoundException {
        // The default applies only when the test runs without main.
        String mode = System.getProperty("start.mode", "launch");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        switch (mode) {
            case "launch":
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                break;
            case "accessory": {
                UsbAccessory accessory = new UsbAccessory("Car", "Head unit", "Head unit", "1.0",
                        "https://example.com", "0001");
                UsbManager usbManager = app.getSystemService(UsbManager.class);
                shadowOf(usbManager).setAttachedUsbAccessory(accessory);
                shadowOf(usbManager).grantPermission(accessory);
                intent = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                        .putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
                break;
            }
            default:
                throw new IllegalArgumentException("mode is launch or accessory, not " + mode);
        }
        // Limiting the query to the app's package keeps the answer to its own manifest; when
        // several activities match, the first is taken.
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no activity for " + intent);
        }
        intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        // This is the flag a start from outside any activity carries.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("start: " + intent);

        // The manifest's class name must load here, or the run stops with ClassNotFoundException.
        Class<? extends Activity> activityClass =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() creates, starts, resumes and makes the activity visible, so the decor is laid
        // out. The idle that follows runs posted work, such as dialogs shown after resume.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A decor still of width or height 0 makes createBitmap throw. With the configured
        // qualifiers, 360dp x 640dp at xhdpi's factor of 2, a full-screen decor gives 720x1280.
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Areas that no window paints would otherwise be transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        // Drawn in the window manager's order: higher window types (dialogs) over the activity.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // The sort is stable, so windows of the same type keep the window manager's order. Every
        // root must carry WindowManager.LayoutParams, or this cast throws.
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        for (View root : roots) {
            // Hidden windows are neither printed nor drawn.
            if (!root.isShown()) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            System.out.println((params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ?
                    "activity " : "window ") + params.getTitle() + ":");
            printTexts(root, "  ");
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is drawn before the window, so it darkens what lies beneath but not the
                // dialog itself: a dimAmount of 0.6 gives alpha 153.
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            // Windows smaller than the screen (dialogs) are centred, as the window manager does.
            int save = canvas.save();
            // For example, a 600 px wide dialog on 720 px is shifted 60 px right. Windows larger
            // than the screen stay at the top left rather than being shifted off it.
            canvas.translate(Math.max(0, (width - root.getWidth()) / 2f),
                    Math.max(0, (height - root.getHeight()) / 2f));
            root.draw(canvas);
            // Restoring keeps this offset from carrying over to the next window.
            canvas.restoreToCount(save);
        }
        // Only the latest toast is printed; earlier ones are lost.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        String path = System.getProperty("start.png", "");
        File png = new File(path.isEmpty() ? "target/start-" + mode + ".png" : path);
        // Using the absolute file gives a bare file name a parent folder. If mkdirs fails, the
        // FileOutputStream below throws.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
    }

    /** Prints the text of each shown TextView below view, in layout order. */
    private static void printTexts(View view, String indent) {
        // A hidden view hides its whole subtree. The indent never grows, so the list is flat, and
        // empty texts are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
