/*
 * Checks Logger's two outputs under Robolectric. One is a daily file in the external cache's Log
 * folder, whose lines must follow a timestamped pattern and omit messages below the level. The
 * other is the console as recorded by ShadowLog, where one long message is split into chunks.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Logging as MainApplication.onCreate sets it up. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void lineReachesTheLogFileInThePatternFormat() throws Exception {
        Logger.tag("LoggerTest").w("file line");
        // The debug line falls below the level, so it must not reach the file.
        Logger.tag("LoggerTest").d("below the level");

        Application app = RuntimeEnvironment.getApplication();
        // The file is named after today's date in yyyy-MM-dd form.
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<String> lines = Files.readAllLines(new File(new File(app.getExternalCacheDir(), "Log"), name).toPath());
        String last = lines.get(lines.size() - 1);
        // The line pattern is the date, the time with milliseconds, the level letter, then tag and
        // message.
        assertTrue(last, last.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} W/LoggerTest: file line"));
        assertFalse(String.join("\n", lines).contains("below the level"));
    }

    @Test
    public void longMessageReachesTheConsoleInChunks() {
        // 9000 characters split into chunks of at most 4000. The letter changes exactly at the
        // chunk edges, so each chunk can be matched by content, and each one keeps the error
        // level.
        String message = "a".repeat(4000) + "b".repeat(4000) + "c".repeat(1000);

        Logger.tag("ChunkTest").e(message);

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("ChunkTest");
        assertEquals(3, items.size());
        assertEquals("a".repeat(4000), items.get(0).msg);
        assertEquals("b".repeat(4000), items.get(1).msg);
        assertEquals("c".repeat(1000), items.get(2).msg);
        assertEquals(Log.ERROR, items.get(2).type);
    }
}
