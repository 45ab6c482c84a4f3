/*
 * Buffers analytics messages in a local file and posts them in signed, gzipped batches, and also
 * sends heartbeats while a role is in game. One shared instance holds all state, and the static
 * methods act on it. send stamps a message and queues it in memory. startHeartbeat, also reached
 * through onStart, creates the private cache directory, queues resend_ files left on disk and
 * starts the worker thread. Each worker pass appends the queued messages to the current msg_ file;
 * at least 10 s apart it turns that file into one batch and re-posts any queued resend files.
 * Posts run one at a time on a single-thread executor, and a post that throws is saved as a
 * resend_ file for a later flush.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.os.Build;

import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.XGDataAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据监控消息发送类
 */
public class MessageSender implements Runnable {

    /**
     * Shared by message timestamps, stamped on caller threads, and batch timestamps, stamped on
     * worker or executor threads; gives millisecond precision in a fixed US locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static final String CACHE_DIR_NAME = "syverio-data";

    private static final String MSG_SEND_THREAD_NAME = "syverio-data-sender";

    /**
     * The active cache file is named msg_ plus its creation millis and holds one JSON message per
     * line.
     */
    private static final String MSG_CACHE_PREFIX = "msg_";

    /**
     * A resend_ file holds a whole failed request body, not single messages, so it is posted again
     * as it is.
     */
    private static final String RESEND_FILE_PREFIX = "resend_";

    /**
     * Compared with lastTime in sendCachedMsg; because the worker sleeps 5 s per pass, a flush
     * happens on the first pass that lands at least 10 s after the previous one.
     */
    private static final long SEND_DURATION = 10 * 1000;// 将本地发送缓存中的数据，每隔10s进行一批发送

    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int HTTP_TIMEOUT = 30000;// http请求连接超时时间

    /**
     * Every static entry point reads and writes the fields of this single object.
     */
    private static final MessageSender instance = new MessageSender();

    private RoleInfo roleInfo;

    /**
     * Filled by send from any thread; only the worker drains it, into the cache file.
     */
    private LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<JSONObject>();

    /**
     * Filled at startup and by saveForResend on the executor thread; drained by the worker during
     * a flush.
     */
    private LinkedBlockingQueue<File> resendQueue = new LinkedBlockingQueue<File>();

    /**
     * Created by startHeartbeat; any post made before that call would find it null.
     */
    private ThreadPoolExecutor httpExecutor;

    /**
     * Time of the last flush, reset whenever sendCachedMsg decides to send.
     */
    private long lastTime = System.currentTimeMillis();

    /**
     * Updated when a heartbeat is handed to the executor, not when the server accepts it.
     */
    private long lastHeartBeatTime = System.currentTimeMillis();

    /**
     * Null until the first message after a flush; writeMsgToCache creates it, and sendCachedMsg
     * sets it back to null once its contents are posted.
     */
    private File currentCacheFile;

    private Thread workThread;

    private File cacheDir;

    /**
     * -1 means no pause while in game is pending; otherwise it is the onStop time, checked against
     * a 30 s window in onStart.
     */
    private long lastStopTime = -1;

    /**
     * Copied into every message as onlineSessionId; replaced when a role enters the game and when
     * the app returns after a long pause.
     */
    private String heartbeatSessionId = null;

    /**
     * True between onStart and onStop; periodic heartbeats are sent only while it is true.
     */
    private boolean isRunning = false;

    /**
     * Ensures the worker thread and the executor are each created only once.
     */
    private boolean isStarted = false;
    private boolean isEnterGame = false;
    /**
     * Set only by refreshNetworkType; until then the header carries no network value.
     */
    private String networkType = null;

    /**
     * Synchronized because callers set the role on their own threads while heartbeats read it on
     * other threads.
     */
    public synchronized RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public synchronized void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * 发送信息
     *
     * @param msgContent
     */
    public static void send(JSONObject msgContent) {
        // Stamping edits the caller's object in place; if stamping fails, the message is logged
        // and dropped. Queued messages stay in memory until the worker's next pass.
        try {
            putAttributes(msgContent);
            instance.queue.offer(msgContent);
        } catch (Exception ex) {
            XGLog.e("send msg failed", ex);
        }
    }

    /**
     * org.json's put removes the key when given null, so a missing token or a session id not yet
     * set leaves that key absent.
     */
    private static void putAttributes(JSONObject content) throws JSONException {
        content.put("msgId", UUID.randomUUID().toString());
        content.put("timestamp", DATE_FORMAT.format(new Date()));
        content.put("xgAuthToken", XGInfo.getAuthToken());
        content.put("onlineSessionId", instance.heartbeatSessionId);
    }

    public static void startHeartbeat(Context context) {
        if (!instance.isStarted) {
            instance.isStarted = true;
            XGLog.i("start syverio data sender");
            // getDir creates the directory if needed, under the app's private storage.
            instance.cacheDir = context.getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE);

            instance.workThread = new Thread(instance, MSG_SEND_THREAD_NAME);
            // Core size 0, at most 1 thread and an unbounded queue: tasks run one at a time in
            // order, and an idle thread ends after 10 s.
            instance.httpExecutor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Only resend_ files are queued here, before the worker starts, so the first flush
            // re-posts them. msg_ files from a previous process are not picked up.
            File[] files = instance.cacheDir.listFiles();
            for (File file : files) {// 这里判断文件是否需要重新发送,文件前缀为resend_
                if (file.getName().startsWith(RESEND_FILE_PREFIX)) {
                    instance.resendQueue.offer(file);
                }
            }
            instance.workThread.start();
        } else {
            XGLog.w("[DataMonitor] syverio data sender has been started");
        }
    }

    /**
     * 进入游戏
     *
     * @param rInfo
     */
    public static void onEnterGame(RoleInfo rInfo) {
        // Only the first entry after a logout starts a session; a repeated call changes neither
        // the role nor the session. The heartbeat goes through httpExecutor, so startHeartbeat
        // must have run first.
        if (instance.isEnterGame) {
            XGLog.w("role has enter the game.");
        } else {
            instance.isEnterGame = true;
            instance.setRoleInfo(rInfo);
            instance.heartbeatSessionId = UUID.randomUUID().toString();
            instance.sendHeartbeat();
        }
    }

    /**
     * 任务成功的回调
     *
     * @param rInfo
     * @param missionId
     * @param missionName
     * @param ext
     */
    public static void onMissionSuccess(RoleInfo rInfo, String missionId, String missionName, String ext) {
        // Only refreshes the stored role, so later heartbeats report current role data.
        instance.setRoleInfo(rInfo);
    }

    /**
     * 注销
     */
    public static void onLogoutFinish() {
        // Clearing the role makes any later sendHeartbeat log and return until the next entry.
        instance.isEnterGame = false;
        instance.setRoleInfo(null);
    }

    /**
     * 回到应用内
     *
     * @param context
     */
    public static void onStart(Context context) {
        startHeartbeat(context);
        // Example: onStop at t=100000 while in game. onStart at t=125000 gives 25000, not over
        // 30000, so the session continues. At t=140000 it gives 40000, so a new session starts and
        // a heartbeat is sent. lastStopTime <= 0 also starts a new session.
        if (instance.isEnterGame && (instance.lastStopTime <= 0
                || System.currentTimeMillis() - instance.lastStopTime > 30000)) {
            instance.heartbeatSessionId = UUID.randomUUID().toString();
            instance.sendHeartbeat();
        }
        instance.isRunning = true;
    }

    public static void refreshNetworkType(Context context) {
        instance.networkType = NetworkUtil.getNetworkTypeName(context);
    }

    public static void onStop() {
        instance.isRunning = false;
        // A pause outside the game stores -1, so the next onStart while in game counts as a fresh
        // session.
        if (instance.isEnterGame) {
            instance.lastStopTime = System.currentTimeMillis();
        } else {
            instance.lastStopTime = -1;
        }

    }

    @Override
    public void run() {
        // The queue is drained before the flush so that messages sent just now are in the file
        // when it is posted. A heartbeat goes out when 300 s have passed since the last one and
        // the app is in the foreground and in game.
        while (true) {
            try {
                receiveMsgFromQueue();
                sendCachedMsg();
                if (System.currentTimeMillis() - lastHeartBeatTime > 300 * 1000) {
                    if (isRunning && isEnterGame) {
                        sendHeartbeat();
                    }
                }
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                XGLog.e("[DataMonitor] thread[" + MSG_SEND_THREAD_NAME + "] has been interrupted");
                break;
            }
        }
    }

    /**
     * poll does not block, so an empty queue returns at once and the loop keeps its 5 s rhythm.
     */
    public void receiveMsgFromQueue() throws InterruptedException {
        JSONObject msg;
        while ((msg = queue.poll()) != null) {
            writeMsgToCache(msg);
        }
    }

    private void writeMsgToCache(JSONObject msg) {
        FileWriter out = null;
        // The file is named when the first message after a flush arrives, so later messages in the
        // same window go into the same file.
        if (currentCacheFile == null) {
            currentCacheFile = new File(cacheDir, MSG_CACHE_PREFIX + System.currentTimeMillis());
        }
        try {
            // The writer is opened in append mode for each message, so lines from earlier writes
            // stay. A failed write loses only that message.
            out = new FileWriter(currentCacheFile, true);
            out.write(msg.toString());
            out.write("\n");
            out.flush();
        } catch (IOException ex) {
            XGLog.e("[DataMonitor] writer file failed, file name is " + currentCacheFile.getAbsolutePath(),
                    ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    XGLog.e("[DataMonitor] close file failed, file name is " + currentCacheFile.getAbsolutePath(),
                            ex);
                }
            }
        }
    }

    private void sendCachedMsg() {
        long current = System.currentTimeMillis();
        if (current - lastTime >= SEND_DURATION) {
            // currentCacheFile is cleared right after sending, so the next message starts a new
            // file and is not deleted with this batch.
            lastTime = System.currentTimeMillis();
            if (currentCacheFile != null) {
                sendMsgBucketFromCache(currentCacheFile);
                currentCacheFile = null;
            }
            for (;;) {// 文件重新发送，前缀为resend_的文件
                File file = resendQueue.poll();
                if (file != null) {
                    // Each file is deleted once its bytes are read and queued, or once reading
                    // fails. If the post fails again, doHttpPost writes a new resend_ file, which
                    // is tried at the next flush.
                    reloadAndSend(file);
                    file.delete();
                } else {
                    break;
                }
            }

        }
    }

    private void sendMsgBucketFromCache(File cacheFile) {
        // Builds {"head": header, "content": [messages]}. A line that cannot be parsed is skipped
        // alone, and the rest of the batch is kept.
        JSONObject bucket = new JSONObject();
        JSONObject header = new JSONObject();
        BufferedReader reader = null;
        try {
            prepareMsgHeader(header);
            bucket.put("head", header);
            JSONArray arrays = new JSONArray();
            reader = new BufferedReader(new FileReader(cacheFile));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    JSONObject msg = new JSONObject(line);
                    arrays.put(msg);
                } catch (JSONException ex) {
                    XGLog.e("[DataMonitor] parse json from cache file failed", ex);
                }
            }
            bucket.put("content", arrays);
            // On Android getBytes uses the default charset, UTF-8.
            doHttpPostAsync(bucket.toString().getBytes());

        } catch (Exception ex) {
            XGLog.e("[DataMonitor] read cached msg from file failed", ex);

        } finally {
            try {
                // The cache file is deleted in finally whether or not the batch was handed over;
                // after that the data exists only in the queued bytes.
                if (!cacheFile.delete()) {
                    XGLog.e(
                            "[DataMonitor] delete cache file failed, file name is " + cacheFile.getAbsolutePath());
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                XGLog.e("[DataMonitor] close reader failed", ex);
            }
        }
    }

    private void doHttpPostAsync(final byte[] bytes) {
        // Since the executor has one thread, posts never overlap and run in the order they were
        // submitted.
        httpExecutor.execute(new Runnable() {

            @Override
            public void run() {
                doHttpPost(bytes);
            }
        });
    }

    private void doHttpPost(byte[] bytes) {
        InputStreamReader in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            // 添加签名
            String sign = SHA1Util.HmacSHA1Encrypt(bytes, XGInfo.getXGAppKey());
            StringBuilder sb = new StringBuilder(XGInfo.getXGDataUrl() + "/bisdk/batchpush");
            sb.append("?appId=").append(XGInfo.getXGAppId());
            sb.append("&sign=").append(sign);
            URL url = new URL(sb.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            out = new GZIPOutputStream(connection.getOutputStream());
            out.write(bytes);

            // Closing the gzip stream writes its trailer; this must happen before getResponseCode,
            // or the body would be sent incomplete.
            out.close();
            // A non-200 status is only logged. Only a thrown exception, such as a timeout, leads
            // to saveForResend.
            if (connection.getResponseCode() == 200) {
                StringBuffer response = new StringBuffer();
                String line = "";
                in = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(in);
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                XGLog.i("[DataMonitor] post statistics data success, ret is " + response.toString());
            } else {
                XGLog.e("[DataMonitor] post statistics data failed, http resonse code is "
                        + connection.getResponseCode() + ",url is " + sb.toString());

            }
        } catch (Exception ex) {
            XGLog.e("post statistics data failed", ex);
            // The uncompressed bytes are stored, so the retry signs and compresses them again.
            saveForResend(bytes);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                XGLog.e("[DataMonitor] close input stream error.", ex);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                XGLog.e("[DataMonitor] close output stream error.", ex);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private File saveForResend(byte[] msgToKeep) {
        // Millis plus a UUID keeps names distinct when two posts fail in the same millisecond.
        File cacheFile = new File(cacheDir, RESEND_FILE_PREFIX + System.currentTimeMillis() + "_" + UUID.randomUUID());
        OutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile, false);
            out.write(msgToKeep);
            out.flush();
            // Queued only after a successful write. The file also lets the batch survive a
            // restart, through the scan in startHeartbeat.
            resendQueue.offer(cacheFile);
        } catch (IOException ex) {
            XGLog.e("[DataMonitor] writer file failed", ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                XGLog.e("[DataMonitor] close file output stream failed", ex);
            }
        }
        return cacheFile;
    }

    private void reloadAndSend(File file) {
        byte[] buffer;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is read into one buffer sized from its length, with a single read
            // call.
            int fileSize = (int) file.length();
            buffer = new byte[fileSize];
            int rs = in.read(buffer);
            // A short read skips the post. The caller still deletes the file, so that batch is not
            // retried.
            if (rs != file.length()) {
                XGLog.e("[DataMonitor] failed to read file, file name is " + file.getAbsolutePath());
            } else {
                doHttpPostAsync(buffer);
            }

        } catch (IOException ex) {
            XGLog.e("[DataMonitor] read file failed, file name is " + file.getAbsolutePath(), ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                XGLog.e("[DataMonitor] close stream failed", ex);
            }
        }
    }

    private void sendHeartbeat() {
        try {
            // A heartbeat is a one-message batch with the same head shape as cached batches. It is
            // posted directly and never goes through the cache file.
            if (roleInfo != null) {
                JSONObject heartbeatMsg = new JSONObject();
                JSONObject header = new JSONObject();
                prepareMsgHeader(header);
                heartbeatMsg.put("head", header);
                JSONArray array = new JSONArray();
                JSONObject data = new JSONObject();
                data.put("msgType", "custom.event");
                data.put("eventId", "device.heartbeat");
                XGDataAgent.putRoleInfo(data, getRoleInfo());
                // Stamped like any sent message, so it carries the current onlineSessionId.
                putAttributes(data);
                array.put(data);
                heartbeatMsg.put("content", array);
                doHttpPostAsync(heartbeatMsg.toString().getBytes());
                lastHeartBeatTime = System.currentTimeMillis();
            } else {
                XGLog.e("roleInfo is null.");
            }
        } catch (JSONException e) {
            XGLog.e("[DataMonitor] send heartbeat failed", e);
        }
    }

    /**
     * 信息头
     *
     * @param header
     * @throws JSONException
     */
    private void prepareMsgHeader(JSONObject header) throws JSONException {
        // Only batchDataId and batchTimestamp differ between batches; every other field comes from
        // device and app info.
        header.put("batchDataId", UUID.randomUUID().toString());
        header.put("batchTimestamp", DATE_FORMAT.format(new Date()));
        header.put("datasource", "client");
        header.put("channel", XGInfo.getChannelId());
        header.put("deviceId", XGInfo.getXGDeviceId());
        header.put("os", "android");
        header.put("osVersion", Build.VERSION.RELEASE);
        header.put("deviceBrand", Build.BRAND);
        header.put("deviceModel", Build.MODEL);
        header.put("packageName", XGInfo.getPackageName());
        header.put("appVersion", XGInfo.getAppVersion());
        header.put("appVersionCode", XGInfo.getAppVersionCode());
        header.put("appId", XGInfo.getXGAppId());
        header.put("buildNumber", XGInfo.getXGBuildNumber());
        header.put("msgVersion", "2.0");
        header.put("xgVersion", XGInfo.getXGVersion());
        header.put("sdkVersion", XGInfo.getValue("sdkVersion"));
        header.put("deviceScreen", XGInfo.getScreenSize());
        // Read through instance because the value is written from refreshNetworkType's caller
        // thread.
        header.put("network", instance.networkType);
    }
}
