/*
 * Reads length-prefixed JSON messages from a plain TCP socket on its own thread and hands each
 * message to the transport's listener. Each frame is a four-byte big-endian length followed by
 * that many UTF-8 bytes. The lock guards the socket field. close sets the field to null, and run
 * uses that null to tell a deliberate close from a failure.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class SocketConnection extends Thread {
    final Object lock = new Object();
    final MessageTransport transport;
    private final String url;
    Socket socket = new Socket();

    SocketConnection(MessageTransport transport, String url) {
        this.transport = transport;
        this.url = url;
    }

    @Override
    public void run() {
        Socket current;
        synchronized (lock) {
            // Copied under the lock so that run keeps one socket even if close nulls the field
            // meanwhile.
            current = socket;
        }
        boolean opened = false;
        try {
            URI uri = URI.create(url);
            // Only the host and port of the URL are used; a URL without a port gives -1, which
            // InetSocketAddress rejects, so the failure lands in the catch.
            current.connect(new InetSocketAddress(uri.getHost(), uri.getPort()));
            opened = true;
            transport.listener.onOpen();
            DataInputStream input = new DataInputStream(new BufferedInputStream(current.getInputStream()));
            // The loop ends only through an exception; end of stream makes readInt throw
            // EOFException, which is handled like any other error.
            while (true) {
                // Example: the bytes 00 00 00 05 followed by five more bytes make one five-byte
                // message; a negative length throws and ends the loop.
                byte[] frame = new byte[input.readInt()];
                input.readFully(frame);
                transport.listener.onMessage(new JSONObject(new String(frame, StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            synchronized (lock) {
                // A null socket means close already ran, so the failure is expected and no
                // callbacks fire.
                if (socket == null) {
                    return;
                }
            }
            transport.onError(e);
            close();
            // onClose fires only when onOpen fired before it.
            if (opened) {
                transport.listener.onClose();
            }
        }
    }

    boolean isOpen() {
        synchronized (lock) {
            return socket != null && socket.isConnected() && !socket.isClosed();
        }
    }

    void close() {
        synchronized (lock) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
        }
    }
}
