/*
 * Checks that an exception escaping a thread reaches the installed crash handler. The handler must
 * log it under the CrashHandler tag and then pass the same throwable on to the previous default
 * handler.
 */
package app.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The crash handler MainApplication.onCreate installs. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        // The app's setup must already have made the singleton the process-wide default before the
        // test body runs.
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Stands for the handler that was in place before the app's, so the test process lives on.
        CrashHandler.instance.defaultHandler = (thread, error) -> handedOn.set(error);
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));

        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The uncaught handler runs on the dying thread, so after join its effects are visible
        // here.
        thread.join();

        assertSame(crash, handedOn.get());
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashHandler")) {
            logged.append(item.msg);
        }
        // The log must begin with the prefix, then the throw site's top stack frame and a
        // semicolon. On failure the whole log is shown.
        assertTrue(logged.toString(), logged.toString().startsWith("uncaughtException:" + crash.getStackTrace()[0] + ";"));
    }
}
