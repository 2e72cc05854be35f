package com.apptimize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the dashboard (a server that commands devices, not available here): accepts the SDK's live link on
 * 127.0.0.1 (a free port), speaks its frames (4-byte big-endian length + UTF-8 JSON), sends the messages a test
 * gives it and keeps what the SDK sends.
 */
final class DashboardStub implements AutoCloseable {
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private final AtomicInteger links = new AtomicInteger();
    private volatile Socket link;

    DashboardStub() throws IOException {
        Thread acceptor = new Thread(this::accept, DashboardStub.class.getSimpleName());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    String url() {
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    /** How many times the SDK has opened the link. */
    int links() {
        return links.get();
    }

    /** The next message the SDK sent, or null after 10 s. */
    JSONObject next() throws InterruptedException {
        return received.poll(30, TimeUnit.SECONDS);
    }

    void send(JSONObject message) throws IOException {
        byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(link.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** Drops the current link from the dashboard's side. */
    void disconnect() throws IOException {
        link.close();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (link != null) {
            link.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                link = socket;
                links.incrementAndGet();
                Thread reader = new Thread(() -> read(socket));
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException closed) {
        }
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                received.add(new JSONObject(new String(frame, StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException closed) {
        }
    }
}
