/*
 * Bound service that relays messages between registered clients. onBind hands out a Messenger
 * whose ForwardingHandler receives incoming messages. Clients register a reply Messenger under an
 * int key, and relay sends a copy of a message to every registered client except the sender. local
 * points to the running instance from onCreate until onDestroy.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    static ApptimizeService local;

    private final Messenger messenger = new Messenger(new ForwardingHandler(this));
    /**
     * Every access holds this map's lock; a client is removed when sending to it fails.
     */
    private final Map<Integer, Messenger> clients = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        local = this;
    }

    @Override
    public void onDestroy() {
        local = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    void handleRequest(Message msg) {
        // Relayed with what 1 to every client except the one whose key is read from the message
        // data.
        relay(msg, 1, msg.getData().getInt(MessengerServiceClient.strings[3]));
    }

    void handleReply(Message msg) {
        register(msg.getData().getInt(MessengerServiceClient.strings[14]), msg.replyTo);
    }

    void handleUpdate(Message msg) {
        relay(msg, 2, msg.getData().getInt(MessengerServiceClient.strings[6]));
    }

    void handleRegister(Message msg) {
        register(msg.arg1, msg.replyTo);
    }

    void handleUnregister(Message msg) {
        synchronized (clients) {
            clients.remove(msg.arg1);
        }
    }

    /**
     * Built from a blank message with sender key 0, so every client receives it except one
     * registered under key 0.
     */
    void handleReset() {
        relay(Message.obtain(), 5, 0);
    }

    private void register(int pid, Messenger replyTo) {
        synchronized (clients) {
            clients.put(pid, replyTo);
        }
    }

    private void relay(Message msg, int what, int senderPid) {
        synchronized (clients) {
            Iterator<Map.Entry<Integer, Messenger>> iterator = clients.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Messenger> client = iterator.next();
                if (client.getKey() == senderPid) {
                    continue;
                }
                // Message.obtain(msg) copies the original, so each client gets its own message
                // carrying the new what code.
                Message copy = Message.obtain(msg);
                copy.what = what;
                try {
                    client.getValue().send(copy);
                } catch (RemoteException e) {
                    Logger.warnWithCause(TAG, String.valueOf(client.getKey()), e);
                    iterator.remove();
                }
            }
        }
    }
}
