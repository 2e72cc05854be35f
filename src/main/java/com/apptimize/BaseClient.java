/*
 * Abstract client contract that subclasses implement to bind a connection, send events, metrics
 * and control messages over it, pass received messages to a listener and shut down.
 */
package com.apptimize;

abstract class BaseClient {
    abstract int getPid();

    abstract void bind();

    abstract void sendEvent(String eventId, String eventType, long timestamp, Object[] parameters);

    abstract void sendMetric(String key, String value, long timeMs, Object[] parameters);

    abstract void setListener(MessageListener listener);

    abstract void sendHandshake();

    abstract void sendUnregister();

    abstract void shutdown();
}
