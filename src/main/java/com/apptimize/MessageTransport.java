/*
 * Manages one socket connection to a fixed URL and sends JSON messages over it as length-prefixed
 * frames. The connection field is only swapped or read under the transport's lock. Frame writes
 * run on a single background thread, in the order they were submitted. onError only logs the
 * failure with the URL.
 */
package com.apptimize;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class MessageTransport {
    private static final String TAG = MessageTransport.class.getSimpleName();

    private final String url;
    final TransportListener listener;
    private final BackgroundExecutor writer = new BackgroundExecutor(Executors.newSingleThreadExecutor());
    private SocketConnection connection;

    MessageTransport(String url, ApiSettings apiSettings, TransportListener listener, ApptimizeContext context) {
        this.url = url;
        this.listener = listener;
    }

    synchronized void connect() {
        // A new connection starts only when none exists or the old one is no longer alive, so
        // repeated calls do not open duplicates.
        if (connection == null || !connection.isAlive()) {
            connection = new SocketConnection(this, url);
            connection.start();
        }
    }

    synchronized void disconnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    synchronized void reset() {
        // Closes first, so reset always ends with a fresh connection, even if the old one was
        // alive.
        disconnect();
        connect();
    }

    String getEndpoint() {
        return url;
    }

    synchronized boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    synchronized void send(JSONObject message) {
        // Messages sent while there is no connection are dropped, not queued.
        if (connection == null) {
            return;
        }
        byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
        // The frame is a 4-byte big-endian length followed by the UTF-8 body. For example, {}
        // becomes 00 00 00 02 and then its two bytes.
        writer.execute(new FrameWriteTask(connection, ByteBuffer.allocate(Integer.BYTES + body.length).putInt(body.length).put(body).array()));
    }

    void onError(Exception e) {
        Logger.warnWithCause(TAG, url, e);
    }
}
