/*
 * Robolectric tests that drive MainActivity by tapping the toolbar's Help item, the about screen's
 * help and privacy entries, and Back. They check which fragment fills the container, which asset
 * URL each web view loads, and which intents the help page's JavaScript bridge starts. Every test
 * gets a freshly launched activity from the @Before method. shown() drains the main looper first,
 * so pending fragment transactions have run before the container is read.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.activity.MainActivityTest;

import events.VideoFocusEvent;

import java.lang.reflect.Proxy;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens after the policy is accepted: main, about, help and privacy, and back between them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity activity;

    @Before
    public void startAndAccept() {
        // Each step takes the previous one's result, so each test begins past the policy prompt on
        // the main screen.
        activity = MainActivityTest.accept(MainActivityTest.start(MainActivityTest.launcher()));
    }

    private Fragment shown() {
        // Fragment transactions commit on the main looper, so without idling the lookup would
        // still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String state() {
        return ((TextView) activity.findViewById(R.id.state_tv)).getText().toString();
    }

    /** Taps the toolbar's Help item. */
    private AboutFragment about() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title check makes the test fail plainly if item 1 stops being Help. The cast then
        // fails if the tap does not open AboutFragment.
        assertEquals("Help", toolbar.getMenu().findItem(1).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(1, 0);
        return (AboutFragment) shown();
    }

    private static String url(WebView webView) {
        // This is the URL of the latest loadUrl call recorded by the shadow.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void mainScreenShowsMirroringOnVideoFocusAndAgainOnResume() {
        // Before any video focus, the status shows the USB connect warning.
        assertEquals(activity.getString(R.string.usb_connect_warning_msg), state());
        // The text is read with no looper idle after this post.
        EventBus.getDefault().post(new VideoFocusEvent(1));
        assertEquals(activity.getString(R.string.mirroring), state());

        // After leaving for the about screen and coming back, the mirroring text must still be
        // there.
        about();
        activity.onBackPressed();
        assertSame(activity.mainFragment, shown());
        assertEquals(activity.getString(R.string.mirroring), state());
    }

    @Test
    public void aboutOpensHelpAndPrivacyAndBackLeadsToTheBackground() {
        AboutFragment about = about();
        // The version line comes from the app_version format filled with "1.0".
        assertEquals(activity.getString(R.string.app_version, "1.0"), about.binding.versionView.getText().toString());

        about.binding.helpView.performClick();
        // The default locale loads the English help page.
        assertEquals("file:///android_asset/help.html", url(((HelpFragment) shown()).binding.webView));
        activity.onBackPressed();
        assertSame(about, shown());
        about.binding.privacyView.performClick();
        assertEquals("file:///android_asset/privacy.html", url(((PrivacyFragment) shown()).binding.webView));
        activity.onBackPressed();
        assertSame(about, shown());

        // Back from about returns to the main fragment. Back on main moves the task behind others
        // rather than finishing the activity.
        activity.onBackPressed();
        assertSame(activity.mainFragment, shown());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleLoadsTheChinesePages() {
        AboutFragment about = about();
        about.binding.helpView.performClick();
        assertEquals("file:///android_asset/help_cn.html", url(((HelpFragment) shown()).binding.webView));
        activity.onBackPressed();
        // Only idles the looper here, so the back navigation finishes before the next click.
        shown();
        about.binding.privacyView.performClick();
        assertEquals("file:///android_asset/privacy_cn.html", url(((PrivacyFragment) shown()).binding.webView));
    }

    @Test
    public void helpBridgeAsksForBatteryExemptionAndOpensAppSettings() {
        about().binding.helpView.performClick();
        // The object registered under the JavaScript name "help" is the HelpFragment itself.
        HelpFragment help = (HelpFragment) shadowOf(((HelpFragment) shown()).binding.webView).getJavascriptInterface("help");
        String page = "package:" + activity.getPackageName();

        // The app is not yet exempted, so the bridge asks the system for the exemption for this
        // package.
        help.ignoreBatteryOptimization();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals(page, asked.getDataString());

        // Once PowerManager reports the exemption, the same call only shows a toast and starts
        // nothing.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        help.ignoreBatteryOptimization();
        assertEquals(activity.getString(R.string.battery_life_msg), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes each intent, so null means nothing new was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        help.toSelfSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(page, settings.getDataString());
    }

    @Test
    public void privacyLinksOpenInTheSameWebView() {
        about().binding.privacyView.performClick();
        WebView webView = ((PrivacyFragment) shown()).binding.webView;
        // Every method of this proxy returns the same Uri, so getUrl answers with it.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://example.com/terms"));

        // True means the client handled the link itself, which the next check confirms by finding
        // the link loaded in this web view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        assertEquals("https://example.com/terms", url(webView));
    }
}
