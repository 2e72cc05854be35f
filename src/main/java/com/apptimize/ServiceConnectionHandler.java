/*
 * Bridges Android's service-binding callbacks to a MessengerServiceClient. On connect it wraps the
 * binder in a Messenger, stores it on the client, and then asks the client to register with the
 * service. On disconnect it resets the client before notifying it.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class ServiceConnectionHandler implements ServiceConnection {
    final MessengerServiceClient client;

    ServiceConnectionHandler(MessengerServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.serviceMessenger = new Messenger(service);
        client.registerWithService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.reset();
        client.onDisconnected();
    }
}
