/*
 * Robolectric tests of AutolinkService that play the car through a shadowed upgrade channel and
 * the server through a local UpgradeServer. The server serves files from a temporary folder. setUp
 * writes the served files and points the service at the server with a system property. It then
 * creates the service and binds an UpgradeActivity to it, so the screen can be checked as well.
 * carReports feeds the car's versions into the channel callbacks. settle waits for the service's
 * background executor and then the main looper, so results reach the views. lastSent reads
 * arguments of the latest call the service made on the channel.
 */
package com.prinono.autolink.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.car.autolink.module.protocal.eightthree.project.FileInfo;
import com.car.autolink.module.protocal.eightthree.project.ShadowUpgradeChannel;
import com.car.autolink.module.protocal.eightthree.project.UpgradeChannelCallbacks;
import com.prinono.autolink.R;
import com.prinono.autolink.activity.UpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import testing.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class AutolinkServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled from the fixed seed 7, so the newest mcu file's content and CRC are the same on every
     * run.
     */
    private final byte[] mcu = new byte[3000];
    private UpgradeServer server;
    private ServiceController<AutolinkService> controller;
    private AutolinkService service;
    private ShadowUpgradeChannel car;
    private UpgradeActivity activity;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(mcu);
        // Files sit at name/version under the folder root. mcu has an older 1.5 and a newer
        // 3000-byte 2.0, and map has only 1.0.
        serve("mcu/1.5", new byte[10]);
        serve("mcu/2.0", mcu);
        serve("map/1.0", new byte[20]);
        server = new UpgradeServer(folder.getRoot());
        // Set before the service is created, so the service sees this server's address.
        System.setProperty(AutolinkService.SERVER_PROPERTY, server.url());
        controller = Robolectric.buildService(AutolinkService.class).create();
        service = controller.get();
        // The channel's shadow records each call the service makes and holds the callbacks the
        // service registered.
        car = Shadow.extract(service.channel);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutolinkService.class), service.binder);
        // The activity binds to the service at creation. settle() then lets the connection and the
        // first state reach the views.
        activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        settle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.close();
    }

    private void serve(String path, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void settle() throws Exception {
        // Blocking on an empty task waits for the executor to get that far. Idling the main looper
        // afterwards runs anything the background work posted to the UI.
        service.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void carReports(String... nameVersions) throws Exception {
        ArrayList<FileInfo> files = new ArrayList<>();
        // Arguments come in name, version pairs, each reported with size 0. An odd count throws on
        // the missing version.
        for (int i = 0; i < nameVersions.length; i += 2) files.add(new FileInfo(nameVersions[i], nameVersions[i + 1], 0));
        car.callbacks().compareServerVersion(files);
        settle();
    }

    private Object lastSent(String method, int arg) {
        List<Object[]> calls = car.calls(method);
        // arg indexes into the recorded arguments of the latest call to that method.
        return calls.get(calls.size() - 1)[arg];
    }

    @Test
    public void versionCheckShowsWhatTheServerHasNewer() throws Exception {
        // mcu 1.5 is older than the server's 2.0, and map matches. So exactly one file is offered,
        // and its 3000 bytes show as 2KB (3000 / 1024 = 2).
        carReports("mcu", "1.5", "map", "1.0");
        assertEquals(app.getString(R.string.version_download), activity.stateText.getText().toString());
        assertEquals("file num:1 size:2KB can be upgraded", activity.infoText.getText().toString());
        assertEquals(View.VISIBLE, activity.downButton.getVisibility());
        List<FileInfo> offered = (List<FileInfo>) lastSent("sendUpgradeInfoNotif", 1);
        assertEquals("mcu 2.0 3000", offered.get(0).name + " " + offered.get(0).version + " " + offered.get(0).size);

        // Every reported version now matches the server, so nothing is offered and the button is
        // hidden.
        carReports("mcu", "2.0", "map", "1.0");
        assertEquals(app.getString(R.string.no_version), activity.infoText.getText().toString());
        assertEquals(View.INVISIBLE, activity.downButton.getVisibility());

        // With the server closed the version lookup fails. That must show the network hint and
        // tell the car exactly once.
        server.close();
        carReports("mcu", "1.5");
        assertEquals(app.getString(R.string.version_fail), activity.stateText.getText().toString());
        assertEquals(app.getString(R.string.network_check), activity.infoText.getText().toString());
        assertEquals(1, car.calls("sendCheckVersionFail").size());
    }

    @Test
    public void downloadButtonFetchesTheFilesAndTheCarTakesThem() throws Exception {
        carReports("mcu", "1.5");
        activity.downButton.performClick();
        settle();
        assertEquals(app.getString(R.string.download_complete), activity.stateText.getText().toString());
        // The download is stored under the service's folder by file name alone, without the
        // version.
        assertArrayEquals(mcu, Files.readAllBytes(new File(service.folder, "mcu").toPath()));
        assertEquals(100, lastSent("sendDownloadProgress", 1));
        assertEquals(1, car.calls("sendUpgradeStart").size());

        UpgradeChannelCallbacks callbacks = car.callbacks();
        // The two checksum calls differ only in the CRC. The exact CRC must be answered true and
        // the CRC plus one false.
        CRC32 crc = new CRC32(); // the car asks whether its copy matches, then pulls blocks
        crc.update(mcu);
        callbacks.checksum("mcu", 0, 3000, 1024, (int) crc.getValue());
        callbacks.checksum("mcu", 0, 3000, 1024, (int) crc.getValue() + 1);
        assertEquals(true, car.calls("sendChecksumValue").get(0)[1]);
        assertEquals(false, car.calls("sendChecksumValue").get(1)[1]);

        callbacks.transportStart();
        callbacks.getData("mcu", 0, 1500, 1000, 0, 0);
        // The screen is updated through the main looper, so it is idled before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.transport_start), activity.stateText.getText().toString());
        // 50 matches 1500 of the 3000 bytes. The bytes sent are the slice from 1000 to 1500 of the
        // file.
        assertEquals(50, activity.transportProgressBar.getProgress());
        assertArrayEquals(Arrays.copyOfRange(mcu, 1000, 1500), (byte[]) lastSent("sendUpgradeFileData", 1));

        // A successful transfer moves the screen to transport_download.
        callbacks.transportComplete(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.transport_download), activity.stateText.getText().toString());

        callbacks.transportStart();
        // A failed transfer shows the failure text and the resolution hint, and leaves the service
        // in state 8. The activity test maps that same state to transport_fail.
        callbacks.transportComplete(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.transport_fail), activity.stateText.getText().toString());
        assertEquals(app.getString(R.string.transport_resolution), activity.infoText.getText().toString());
        assertEquals(8, service.binder.getState());
    }

    @Test
    public void failedDownloadOffersTheButtonAgain() throws Exception {
        carReports("mcu", "1.5");
        // The file is deleted after the offer, so the download that follows gets a 404 from the
        // server.
        new File(folder.getRoot(), "mcu/2.0").delete();
        activity.downButton.performClick();
        settle();
        assertEquals(app.getString(R.string.download_fail), activity.stateText.getText().toString());
        assertEquals(app.getString(R.string.download_retry), activity.infoText.getText().toString());
        assertEquals(View.VISIBLE, activity.downButton.getVisibility());
        assertEquals(404, lastSent("sendDownloadFail", 1));
    }
}
