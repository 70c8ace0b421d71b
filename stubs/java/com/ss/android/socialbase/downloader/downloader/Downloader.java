package com.ss.android.socialbase.downloader.downloader;

import static com.ss.android.socialbase.downloader.model.DownloadInfo.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.DownloadHttpException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for the downloader library. Each download runs on a thread of its own, every request
 * through the IDownloadHttpService handed to {@link #init}, at most maxDownloadingTaskCount at
 * once while the rest wait; data goes to a temp file that is renamed on success, and a paused
 * task goes on from the bytes on disk. Callbacks reach the task's main listener on the main looper.
 */
public class Downloader {
    private static final int DEFAULT_MAX_DOWNLOADING_TASK_COUNT = 3;
    private static final int BUFFER_SIZE = 8192;

    private static Downloader instance;
    private static volatile IDownloadHttpService httpService;
    private static volatile int maxDownloadingTaskCount = DEFAULT_MAX_DOWNLOADING_TASK_COUNT;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadInfo> tasks = new ConcurrentHashMap<>();
    private final Deque<DownloadInfo> waiting = new ArrayDeque<>();
    private int downloading;

    private Downloader(Context context) {
        this.context = context;
    }

    /** Sets the service every request goes through, and how many downloads run at once (0: the default, 3). */
    public static void init(IDownloadHttpService service, int maxTaskCount) {
        httpService = service;
        maxDownloadingTaskCount = maxTaskCount > 0 ? maxTaskCount : DEFAULT_MAX_DOWNLOADING_TASK_COUNT;
    }

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) instance = new Downloader(context.getApplicationContext());
        return instance;
    }

    public static DownloadTask with(Context context) {
        return new DownloadTask(getInstance(context));
    }

    /** The id of the task for this key (task key or URL) and save path: a hash, never 0. */
    public int getDownloadId(String key, String savePath) {
        int id = (key + File.pathSeparator + savePath).hashCode();
        return id != 0 ? id : 1;
    }

    public DownloadInfo getDownloadInfo(int id) {
        return tasks.get(id);
    }

    public void setMainThreadListener(int id, AbsDownloadListener listener) {
        DownloadInfo info = tasks.get(id);
        if (info != null) info.listener = listener;
    }

    public void removeTaskMainListener(int id) {
        setMainThreadListener(id, null);
    }

    public boolean isDownloadSuccessAndFileNotExist(DownloadInfo info) {
        return info.status == STATUS_SUCCEEDED && !info.getTargetFile().exists();
    }

    /** Whether the task is paused, failed or canceled, and so may be resumed or restarted. */
    public boolean canResume(int id) {
        DownloadInfo info = tasks.get(id);
        return info != null && (info.status == STATUS_PAUSED || info.status == STATUS_FAILED
                || info.status == STATUS_CANCELED);
    }

    /** Goes on from the bytes already on disk. */
    public synchronized void resume(int id) {
        DownloadInfo info = tasks.get(id);
        if (info != null && !info.isDownloadingStatus()) enqueue(info);
    }

    /** Starts over. */
    public synchronized void restart(int id) {
        DownloadInfo info = tasks.get(id);
        if (info == null || info.isDownloadingStatus()) return;
        info.getTempFile().delete();
        enqueue(info);
    }

    public void pause(int id) {
        stop(id, STATUS_PAUSED, false);
    }

    /** Stops the task; with clean, its files are deleted and the task is forgotten. */
    public void cancel(int id, boolean clean) {
        stop(id, STATUS_CANCELED, clean);
    }

    /** Bytes a second, 0 for no limit; a running transfer changes speed at once. */
    public void setThrottleNetSpeed(int id, long speed) {
        DownloadInfo info = tasks.get(id);
        if (info == null) return;
        info.throttleNetSpeed = speed;
        IDownloadHttpConnection connection = info.connection;
        if (connection != null) connection.setThrottleNetSpeedWhenRunning(speed);
    }

    /** This stand-in makes no recommended-size check, so there is nothing to bypass. */
    public void forceDownloadIngoreRecommendSize(int id) {
    }

    synchronized int download(DownloadInfo info) {
        DownloadInfo old = tasks.get(info.id);
        if (old != null && old.isDownloadingStatus()) return info.id;
        tasks.put(info.id, info);
        enqueue(info);
        return info.id;
    }

    private synchronized void enqueue(DownloadInfo info) {
        info.status = STATUS_WAITING;
        info.failedException = null;
        waiting.remove(info);
        waiting.add(info);
        startWaiting();
    }

    private synchronized void startWaiting() {
        while (downloading < maxDownloadingTaskCount && !waiting.isEmpty()) {
            DownloadInfo info = waiting.poll();
            Object run = new Object();
            info.worker = run;
            info.status = STATUS_DOWNLOADING;
            downloading++;
            new Thread(() -> run(info, run), "download-" + info.id).start();
        }
    }

    private void stop(int id, int status, boolean clean) {
        DownloadInfo info = tasks.get(id);
        if (info == null) return;
        IDownloadHttpConnection connection;
        synchronized (this) {
            if (status == STATUS_PAUSED && !info.isDownloadingStatus()) return;
            waiting.remove(info);
            synchronized (info) {
                info.worker = null;
            }
            info.status = status;
            connection = info.connection;
        }
        if (connection != null) connection.cancel();
        if (clean) {
            tasks.remove(id);
            info.getTempFile().delete();
            info.getTargetFile().delete();
        }
        post(info, status == STATUS_PAUSED ? l -> l.onPause(info) : l -> l.onCanceled(info));
    }

    private void run(DownloadInfo info, Object run) {
        post(info, l -> l.onStart(info));
        BaseException error = null;
        try {
            if (info.onlyWifi && !onWifi()) throw new BaseException(1013, "only Wi-Fi, and not on Wi-Fi");
            List<String> urls = new ArrayList<>();
            urls.add(info.url);
            if (info.backUpUrls != null) urls.addAll(info.backUpUrls);
            tryUrls:
            for (String url : urls) {
                for (int attempt = 0; attempt <= info.retryCount; attempt++) {
                    try {
                        fetch(info, url, run);
                        error = null;
                        break tryUrls;
                    } catch (BaseException e) {
                        error = e;
                        if (info.worker != run) break tryUrls;
                        if (!DownloadUtils.isNetworkError(e)) break;
                    }
                }
            }
        } catch (BaseException e) {
            error = e;
        }
        synchronized (this) {
            downloading--;
            if (info.worker == run) {
                info.worker = null;
                info.status = error == null ? STATUS_SUCCEEDED : STATUS_FAILED;
                info.failedException = error;
                BaseException e = error;
                post(info, e == null ? l -> l.onSuccessed(info) : l -> l.onFailed(info, e));
            }
            startWaiting();
        }
    }

    /** Downloads from url into the temp file, then renames it; throws if stopped meanwhile. */
    private void fetch(DownloadInfo info, String url, Object run) throws BaseException {
        File temp = info.getTempFile();
        new File(info.savePath).mkdirs();
        long have;
        synchronized (info) {
            have = temp.length();
        }
        List<HttpHeader> headers = new ArrayList<>();
        if (have > 0) headers.add(new HttpHeader("Range", "bytes=" + have + "-"));
        long speed = info.throttleNetSpeed;
        if (speed > 0) headers.add(new HttpHeader("extra_throttle_net_speed", String.valueOf(speed)));
        IDownloadHttpConnection connection;
        try {
            connection = httpService.downloadWithConnection(0, url, headers);
        } catch (IOException e) {
            connection = null;
        }
        if (connection == null) throw new BaseException(DownloadUtils.ERROR_NETWORK, "no connection to " + url);
        info.connection = connection;
        // a speed set while connecting found no connection to change
        if (info.throttleNetSpeed != speed) connection.setThrottleNetSpeedWhenRunning(info.throttleNetSpeed);
        try (InputStream in = connection.getInputStream()) {
            checkRunning(info, run);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new DownloadHttpException(code == 403 ? 1047 : 1004, code, "HTTP " + code + " from " + url);
            }
            if (code != 206) have = 0;
            String length = connection.getResponseHeaderField("Content-Length");
            info.connectionUrl = url;
            info.curBytes = have;
            info.totalBytes = length != null ? have + Long.parseLong(length.trim()) : 0;
            if (info.setting != null && info.setting.optInt("force_check_file_length") == 1
                    && info.expectFileLength > 0 && info.totalBytes != info.expectFileLength) {
                throw new BaseException(1070, "length " + info.totalBytes + ", expected " + info.expectFileLength);
            }
            OutputStream file;
            synchronized (info) {
                // a delete that came first must not find the temp file made again afterwards
                checkRunning(info, run);
                file = new FileOutputStream(temp, have > 0);
            }
            try (OutputStream out = file) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastProgress = 0;
                while (true) {
                    int n;
                    try {
                        n = in.read(buffer);
                    } catch (IOException e) {
                        checkRunning(info, run);
                        throw new BaseException(DownloadUtils.ERROR_NETWORK, "connection lost: " + e);
                    }
                    if (n < 0) break;
                    synchronized (info) {
                        checkRunning(info, run);
                        out.write(buffer, 0, n);
                        info.curBytes += n;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= info.minProgressTimeMsInterval) {
                        lastProgress = now;
                        post(info, l -> l.onProgress(info));
                    }
                }
            }
            if (info.totalBytes == 0) info.totalBytes = info.curBytes;
            if (info.curBytes != info.totalBytes) {
                throw new BaseException(1027, info.curBytes + " bytes of " + info.totalBytes);
            }
            if (info.md5 != null && !info.md5.equalsIgnoreCase(md5(temp))) {
                temp.delete();
                throw new BaseException(1034, "md5 mismatch");
            }
            synchronized (info) {
                checkRunning(info, run);
                if (!temp.renameTo(info.getTargetFile())) throw new BaseException(1038, "rename failed");
            }
        } catch (IOException e) {
            throw new BaseException(1001, e.toString());
        } finally {
            info.connection = null;
            connection.end();
        }
    }

    private static void checkRunning(DownloadInfo info, Object run) throws BaseException {
        if (info.worker != run) throw new BaseException(0, "stopped");
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Calls the task's main listener, as it is when the main looper gets to it. */
    private void post(DownloadInfo info, Consumer<AbsDownloadListener> event) {
        mainHandler.post(() -> {
            AbsDownloadListener listener = info.listener;
            if (listener != null) event.accept(listener);
        });
    }
}
