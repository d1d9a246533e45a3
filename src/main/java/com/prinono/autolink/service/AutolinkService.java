/*
 * Drives an upgrade with the car. The UpgradeChannel calls back into this service, which does its
 * network work on one background thread, answers over the channel and mirrors each step to the
 * registered AutolinkCallback listeners. The expected order is: channel opened,
 * compareServerVersion, then downladServerFile or the binder's startDownload (which ends with
 * sendUpgradeStart), then transportStart, then checksum and getData requests, then
 * transportComplete. The state field records the step reached and is read by bound screens.
 * newerFiles carries the check's result to startDownload, and downloaded carries the byte count
 * into the transport's progress.
 */
package com.prinono.autolink.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.car.autolink.module.protocal.eightthree.project.FileInfo;
import com.car.autolink.module.protocal.eightthree.project.UpgradeChannel;
import com.car.autolink.module.protocal.eightthree.project.UpgradeChannelCallbacks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import events.ByeByeRequestEvent;
import events.ByeByeResponseEvent;
import events.DisconnectedEvent;
import events.UnrecoverableErrorEvent;

/**
 * Runs a head-unit upgrade over the car's upgrade channel: the car reports the versions of its
 * files, the service looks them up on the upgrade server, downloads the newer ones into the app's
 * files folder and hands them to the car block by block. The screen follows through
 * AutolinkCallback. The server's base address is the system property {@link #SERVER_PROPERTY}
 * (e.g. "http://127.0.0.1:8080/"); it lists "name version size" lines under "versions" and
 * serves each file under "files/name/version".
 */
public class AutolinkService extends Service implements UpgradeChannelCallbacks {
    public static final String SERVER_PROPERTY = "autolink.upgrade.server";

    /**
     * Listeners are called on the thread the step runs on. That is the main thread for the
     * EventBus events, the executor thread for the version check and the download, and the thread
     * UpgradeChannel calls from for the transport steps.
     */
    public interface AutolinkCallback {
        void onConnectSuccess(boolean success);
        void onIntent(Intent intent, int flag);
        void onExtras(Bundle extras);
        void onByeByeRequest(int arg);
        void onByeByeResponse();
        void onDisconnected();
        void onUnrecoverableError(int code);
        void onReady();
        void onVersionStart();
        void onVersionResult(boolean success, int num, int fileSize);
        void onDownloadStart();
        void onDownloadResult(boolean success);
        void onProgress(int progress);
        void transportStart();
        void transportComplete(boolean success);
        void onStop();
    }

    /**
     * Returned to every bound client by onBind. The getters read the service's fields at call
     * time, so fileNum and fileSize are those of the last successful check.
     */
    public class AutolinkBinder extends Binder {
        public void registerCallback(AutolinkCallback callback) {
            callbacks.add(callback);
        }

        public void unregisterCallback(AutolinkCallback callback) {
            callbacks.remove(callback);
        }

        public int getState() {
            return state;
        }

        public int getFileNum() {
            return fileNum;
        }

        public int getFileSize() {
            return fileSize;
        }

        /**
         * Captures newerFiles as it stands now, so a later check that replaces the list does not
         * change this download. On the single executor it runs after any task already queued.
         */
        public void startDownload() {
            ArrayList<FileInfo> files = newerFiles;
            executor.execute(() -> download(files));
        }
    }

    public final AutolinkBinder binder = new AutolinkBinder();
    /**
     * Copy-on-write, so listeners can register or unregister from the main thread while the
     * executor thread is iterating the list.
     */
    public final CopyOnWriteArrayList<AutolinkCallback> callbacks = new CopyOnWriteArrayList<>();
    // Network work runs here, off the main thread and off the car's callback thread.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created in onCreate with this service as its callbacks, so the channel's requests arrive at
     * the overridden methods below.
     */
    public UpgradeChannel channel;
    /**
     * Folder "upgrade" under the app's files directory, created on the first download. Both
     * checksum and getData resolve the car's path against it, so the path must name a file that a
     * download wrote there.
     */
    public File folder;
    // 0 connected, 1 checking, 2 checked, 3 check failed, 4 downloading, 5 downloaded,
    // 6 download failed, 7 transporting, 8 transport failed.
    public volatile int state = 0;
    public int fileNum;
    public int fileSize;
    /**
     * Set only by a successful check and read only by the binder's startDownload.
     */
    public ArrayList<FileInfo> newerFiles = new ArrayList<>();
    /**
     * Byte count of the last successful download; getData divides sent by it to get the transport
     * percentage.
     */
    public long downloaded;
    public long sent;
    // The last HTTP status the server answered, 0 when it did not answer.
    public int responseCode;

    @Override
    public void onCreate() {
        super.onCreate();
        folder = new File(getFilesDir(), "upgrade");
        channel = new UpgradeChannel(this);
        // Registering lets the @Subscribe methods below receive the link's events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Tries to interrupt a running check or download and discards queued ones, before the
        // listeners hear onStop.
        executor.shutdownNow();
        for (AutolinkCallback callback : callbacks) callback.onStop();
        super.onDestroy();
    }

    // The link's events carry no reason or error code, so 0 is passed on.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onByeByeRequestEvent(ByeByeRequestEvent event) {
        for (AutolinkCallback callback : callbacks) callback.onByeByeRequest(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onByeByeResponseEvent(ByeByeResponseEvent event) {
        for (AutolinkCallback callback : callbacks) callback.onByeByeResponse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectedEvent(DisconnectedEvent event) {
        for (AutolinkCallback callback : callbacks) callback.onDisconnected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnrecoverableErrorEvent(UnrecoverableErrorEvent event) {
        for (AutolinkCallback callback : callbacks) callback.onUnrecoverableError(0);
    }

    @Override
    public void onChannelOpened(String version, String manufacturer) {
        Log.d("AutolinkService", "upgrade channel opened: " + manufacturer + " " + version);
        // An opened channel puts the state back to 0, whatever step an earlier session stopped at.
        state = 0;
        for (AutolinkCallback callback : callbacks) callback.onConnectSuccess(true);
    }

    @Override
    public void compareServerVersion(ArrayList<FileInfo> list) {
        // Returns at once. The answer reaches the car later from the executor thread, through
        // sendUpgradeInfoNotif or sendCheckVersionFail.
        executor.execute(() -> checkVersions(list));
    }

    @Override
    public void downladServerFile(ArrayList<FileInfo> list) {
        // Downloads the list the car passes, not newerFiles. This and startDownload share
        // download() and the one executor, so two requests run one after the other.
        executor.execute(() -> download(list));
    }

    @Override
    public void transportStart() {
        // getData's progress counts from zero for each transport.
        sent = 0;
        state = 7;
        for (AutolinkCallback callback : callbacks) callback.transportStart();
    }

    @Override
    public void transportComplete(boolean bSuccess) {
        // Success returns the state to 0, as after onChannelOpened. Failure sets 8; getData's read
        // errors also lead here.
        state = bSuccess ? 0 : 8;
        for (AutolinkCallback callback : callbacks) callback.transportComplete(bSuccess);
    }

    /**
     * The car holds length bytes of path from start whose CRC-32 is total; the answer says
     * whether the phone's copy of that range has the same CRC-32.
     */
    @Override
    public void checksum(String path, int start, int length, int blocksize, int total) {
        CRC32 crc = new CRC32();
        try (RandomAccessFile file = new RandomAccessFile(new File(folder, path), "r")) {
            file.seek(start);
            byte[] block = new byte[blocksize];
            int read;
            // Each pass reads at most the bytes still left. The loop ends when left reaches 0 or
            // read gives -1 at end of file. A file shorter than start plus length therefore sums
            // only the bytes it holds.
            for (int left = length; left > 0 && (read = file.read(block, 0, Math.min(blocksize, left))) > 0; left -= read) {
                crc.update(block, 0, read);
            }
            // CRC32 gives an unsigned 32-bit value in a long. The cast keeps the same 32 bits as a
            // signed int, so they compare with the car's int total.
            channel.sendChecksumValue((int) crc.getValue() == total);
        } catch (IOException e) {
            Log.e("AutolinkService", "checksum " + path, e);
            // A missing or unreadable file is answered as a mismatch.
            channel.sendChecksumValue(false);
        }
    }

    /**
     * Sends bytes start to endPos of path in blocks of blocksize, each with its CRC-32.
     */
    @Override
    public void getData(String path, int start, int endPos, int blocksize, int sequence, int checksum) {
        try (RandomAccessFile file = new RandomAccessFile(new File(folder, path), "r")) {
            file.seek(start);
            // endPos is exclusive. For example, start 0, endPos 10000 and blocksize 4096 send
            // blocks of 4096, 4096 and 1808 bytes, each with its own CRC-32.
            for (int pos = start; pos < endPos; pos += blocksize) {
                byte[] block = new byte[Math.min(blocksize, endPos - pos)];
                // readFully throws EOFException when fewer bytes remain than the block needs,
                // which fails the transport through the catch below.
                file.readFully(block);
                CRC32 crc = new CRC32();
                crc.update(block);
                channel.sendUpgradeFileData(block, (int) crc.getValue());
                sent += block.length;
                // Percent of the last download's bytes: 3000 sent of 12000 downloaded gives 25.
                // The max avoids dividing by zero when nothing was downloaded. Unlike download,
                // every block is reported, even when the percentage is unchanged.
                int progress = (int) (sent * 100 / Math.max(downloaded, 1));
                for (AutolinkCallback callback : callbacks) callback.onProgress(progress);
            }
        } catch (IOException e) {
            Log.e("AutolinkService", "getData " + path + " block " + sequence, e);
            // Calls this service's own transportComplete, which sets state 8 and tells the
            // listeners; nothing goes to the car from here.
            transportComplete(false);
        }
    }

    /**
     * Runs on the executor. Only names the car listed are considered: a server line for an unknown
     * name is skipped. A line for a known name wins only if it is newer than the entry held so
     * far. For a car file at 1.0 with server lines a 1.2 and a 1.10, the entry ends at 1.10.
     */
    public void checkVersions(ArrayList<FileInfo> carFiles) {
        state = 1;
        for (AutolinkCallback callback : callbacks) callback.onVersionStart();
        // Starts from the car's files; a newer server version of a file replaces its entry.
        Map<String, FileInfo> newest = new LinkedHashMap<>();
        for (FileInfo file : carFiles) newest.put(file.name, file);
        // A failed request, a non-200 answer from open, or a malformed line all land in the catch
        // below and fail the check. A line is malformed if splitting on single spaces gives fewer
        // than three fields or a non-numeric size.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open("versions").getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                FileInfo offer = new FileInfo(fields[0], fields[1], Integer.parseInt(fields[2]));
                FileInfo known = newest.get(offer.name);
                if (known != null && compareVersions(offer.version, known.version) > 0) {
                    newest.put(offer.name, offer);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e("AutolinkService", "version check", e);
            state = 3;
            // The status of the versions request, or 0 if the server gave no answer, as open sets
            // it.
            channel.sendCheckVersionFail(responseCode);
            for (AutolinkCallback callback : callbacks) callback.onVersionResult(false, 0, 0);
            return;
        }
        ArrayList<FileInfo> found = new ArrayList<>();
        int size = 0;
        for (FileInfo file : newest.values()) {
            // Entries that still hold the car's own FileInfo are found in carFiles and skipped, so
            // found holds only the server's offers, in the car's listing order.
            if (!carFiles.contains(file)) {
                found.add(file);
                size += file.size;
            }
        }
        // fileNum, fileSize and newerFiles change only here, so a failed check leaves the previous
        // values in place.
        newerFiles = found;
        fileNum = found.size();
        fileSize = size;
        state = 2;
        channel.sendUpgradeInfoNotif(found);
        for (AutolinkCallback callback : callbacks) callback.onVersionResult(true, fileNum, fileSize);
    }

    /**
     * Fetches each file from files/name/version and saves it under its bare name in folder,
     * replacing any earlier copy. Progress is one percentage across all files, based on their
     * declared sizes.
     */
    public void download(ArrayList<FileInfo> files) {
        state = 4;
        channel.sendDownloadstart();
        for (AutolinkCallback callback : callbacks) callback.onDownloadStart();
        long total = 0;
        for (FileInfo file : files) total += file.size;
        long done = 0;
        // Starts at -1 so the first read always reports. After that, a percentage goes out only
        // when it changes. For example, with a total of 100000 bytes, 8192 bytes done gives 8 and
        // 16384 gives 16.
        int reported = -1;
        byte[] buffer = new byte[8192];
        try {
            // mkdirs reports failure by returning false rather than throwing. A folder that could
            // not be made shows up as FileOutputStream failing below.
            folder.mkdirs();
            for (FileInfo file : files) {
                try (InputStream in = open("files/" + file.name + "/" + file.version).getInputStream();
                     OutputStream out = new FileOutputStream(new File(folder, file.name))) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        done += read;
                        int progress = (int) (done * 100 / Math.max(total, 1));
                        if (progress != reported) {
                            reported = progress;
                            channel.sendDownloadProgress(progress);
                            for (AutolinkCallback callback : callbacks) callback.onProgress(progress);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e("AutolinkService", "download", e);
            // Stops at the file that failed; files written before it stay in the folder.
            state = 6;
            channel.sendDownloadFail(responseCode);
            for (AutolinkCallback callback : callbacks) callback.onDownloadResult(false);
            return;
        }
        // Counts the bytes actually received, which getData uses as its 100 percent mark.
        downloaded = done;
        state = 5;
        for (AutolinkCallback callback : callbacks) callback.onDownloadResult(true);
        // The files are in place: the car may start taking them.
        channel.sendUpgradeStart();
    }

    /**
     * The base address and path are joined as plain strings, so the base must end with a slash.
     */
    public HttpURLConnection open(String path) throws IOException {
        // Cleared first, so if the connection fails before any answer, the fail messages carry 0.
        responseCode = 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY) + path).openConnection();
        // getResponseCode sends the request; any status other than 200 becomes an IOException for
        // the caller's catch.
        responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(path + ": HTTP " + responseCode);
        }
        return connection;
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers.
     */
    public static int compareVersions(String a, String b) {
        // Missing parts count as 0, so 1.2 equals 1.2.0. All-digit parts compare as numbers, so
        // 1.10 is newer than 1.9. Other parts compare as text. A digit part too long for a long
        // throws NumberFormatException, which checkVersions catches.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int result = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
