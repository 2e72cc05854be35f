/*
 * Exchanges JSON messages with a remote endpoint over a MessageTransport. Incoming messages enter
 * through handleMessage, which dispatches on a type field to the config store, the config
 * refresher, the EventHandler, or a transport reset. Outgoing messages are built by the send
 * methods: some are wrapped by sendMessage, some wait in a pending ring buffer until the suspended
 * flag is set, and some go to the transport unwrapped. The closed, offline and enabled flags
 * decide whether the transport is connected. Every JSON key, type name and log text comes by index
 * from a string table decoded once at class load.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Used as the tag for every log call in this class.
     */
    static final String logTag = EventReporter.class.getSimpleName();

    /**
     * When set, each constructor call increments BaseTask.counter by one.
     */
    public static boolean debug;

    /**
     * Lookup table filled only by the static initializer. Each key, type and log text is fetched
     * by a fixed index, so reordering the encoded array changes which field or branch a string
     * serves.
     */
    private static final String[] strings;

    final String clientId;
    final String clientName;
    final String accountKey;

    final MessageTransport transport;
    private final ApptimizeConfig configStore;
    private final ConfigRefresher configRefresher;

    ApptimizeContext context;

    /**
     * Holds messages passed to enqueue while the suspended flag is clear; drainQueue empties it.
     * The capacity of 10 is handed to RingBuffer, so what happens to an eleventh message depends
     * on RingBuffer.
     */
    private final RingBuffer<JSONObject> pendingQueue = new RingBuffer<>(10);

    private boolean suspended = false;

    private boolean enabled = true;

    private boolean offline;

    /**
     * Set only by close and never cleared, so after close neither flush nor tryFlush reconnects.
     */
    private boolean closed = false;

    EventHandler handler;

    /**
     * The transport and the config store each receive a listener that holds this instance. The
     * config listener is registered before the constructor returns, so config callbacks can reach
     * this object as soon as that call is made.
     */
    public EventReporter(String clientId, String clientName, String accountKey, String url, ApiSettings apiSettings,
            ApptimizeConfig configStore, ConfigRefresher configRefresher, ApptimizeContext context, boolean offline) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.accountKey = accountKey;
        this.transport = new MessageTransport(url, apiSettings, new TransportListener(this, null), context);

        this.configStore = configStore;
        this.configRefresher = configRefresher;
        this.context = context;
        this.offline = offline;
        configStore.addCallback(new ForwardingListener(this, null));

        if (debug) {
            BaseTask.counter = BaseTask.counter + 1;
        }
    }

    /**
     * Connects only when closed, offline and enabled are all false. These are the same guards as
     * tryFlush.
     */
    public synchronized void flush() {
        if (closed) {
            return;
        }
        if (offline) {
            return;
        }
        if (enabled) {
            return;
        }
        transport.connect();
    }

    synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    private synchronized boolean isSuspended() {
        return suspended;
    }

    public void registerListener(LifecycleHookRegistry registry) {
        registry.register(new LifecycleListener(this, null));
    }

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    /**
     * A true value disconnects the transport at once. A false value goes through the tryFlush
     * guards and may connect.
     */
    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            stopTransport();
            return;
        }

        tryFlush();
    }

    /**
     * Repeated values return early, so there is no redundant disconnect or connect. Going offline
     * disconnects, and the following tryFlush then returns on the offline guard. Coming back
     * online only calls tryFlush.
     */
    public synchronized void setOffline(boolean offline) {
        if (this.offline == offline) {
            return;
        }

        this.offline = offline;

        if (offline) {
            stopTransport();
        }

        tryFlush();
    }

    /**
     * Marks the reporter closed before disconnecting, so a concurrent flush that waits on this
     * lock sees the flag and does not reconnect.
     */
    public synchronized void close() {
        closed = true;
        stopTransport();
    }

    private void stopTransport() {
        transport.disconnect();
    }

    private synchronized void tryFlush() {
        if (closed) {
            return;
        }
        if (offline) {
            return;
        }
        if (enabled) {
            return;
        }
        transport.connect();
    }

    // Dispatches an incoming message by its type field.
    public void handleMessage(JSONObject message, ApptimizeContext context) {
        // A null type is handled by logging the error and resetting the transport.
        String type = message.optString(strings[24]);
        if (type == null) {
            Log.error(logTag, strings[30]);
            transport.reset();
            return;
        }

        // Flushes the config store before asking the handler to refresh, so the refresh sees the
        // flushed state.
        if (type.equals(strings[12])) {
            configStore.flush();
            if (handler != null) {
                handler.refresh();
            }
            return;
        }

        if (type.equals(strings[41])) {
            logEvent(message);
            return;
        }

        if (type.equals(strings[13])) {
            handleUnsupported(message);
            return;
        }

        if (type.equals(strings[21])) {
            requestConfig();
            return;
        }

        if (type.equals(strings[14])) {
            return;
        }

        if (type.equals(strings[43])) {
            configRefresher.refresh();
            return;
        }

        // Each handler-bound branch logs a warning and drops the message when no handler has been
        // set through setHandler.
        if (type.equals(strings[25])) {
            if (handler == null) {
                Log.warn(logTag, strings[28]);
                return;
            }
            handler.handleShow(message);
            return;
        }

        if (type.equals(strings[18])) {
            if (handler == null) {
                Log.warn(logTag, strings[23]);
                return;
            }
            handler.handleSelect(message);
            return;
        }

        if (type.equals(strings[38])) {
            if (handler == null) {
                Log.warn(logTag, strings[16]);
                return;
            }
            handler.handleInspect(message);
            return;
        }

        if (type.equals(strings[19])) {
            if (handler == null) {
                Log.warn(logTag, strings[33]);
                return;
            }
            handler.handleCapture(message);
            return;
        }

        // After applying, this branch also calls refresh so the handler reflects the applied
        // message.
        if (type.equals(strings[27])) {
            if (handler == null) {
                Log.warn(logTag, strings[22]);
                return;
            }
            handler.handleApply(message);
            handler.refresh();
            return;
        }

        // The flag is set before draining. Messages enqueued from then on are sent directly, and
        // those already held are sent by drainQueue.
        if (type.equals(strings[44])) {
            setSuspended(true);
            ConnectionMonitor.onConnected();
            drainQueue();
            return;
        }

        if (type.equals(strings[31])) {
            if (handler == null) {
                Log.warn(logTag, strings[26]);
                return;
            }
            handler.handleQuery(message);
            return;
        }

        // Parses the data object into a ConfigUpdate and applies it to the store. It then reports
        // the update's items with an EvalContext built from the store's state after the update.
        // Parse and API failures are only logged, and nothing is rethrown to the caller.
        if (type.equals(strings[17])) {
            try {
                JSONObject data = message.getJSONObject(strings[40]);
                ConfigUpdate update = ConfigUpdate.parse(data, context);
                configStore.processUpdate(update);
                sendBatch(update.getItems(), new EvalContext(configStore.getPropertyProvider(), configStore.getAttributeMap(),
                        configStore.getRemoteAttributes(), configStore.getBooleanValues(), configStore.getPayloads(),
                        configStore.getGroups(), Config.DEFAULT, -1));
            } catch (ApiException e) {
                Log.errorWithCause(logTag, strings[35], e);
            } catch (JSONException e) {
                Log.errorWithCause(logTag, strings[32], e);
            }
            return;
        }

        if (type.equals(strings[29])) {
            sendKeys();
            return;
        }

        // Error code 8 closes the reporter for good and logs at critical level. The endpoint is
        // appended to that log only when it differs from a fixed table entry. Any other code logs
        // at info level and resets the transport.
        if (type.equals(strings[45])) {
            int errorType = message.optInt(strings[20]);
            if (errorType == 8) {
                close();
                String endpointNote = !strings[15].equals(transport.getEndpoint()) ? strings[34] + transport.getEndpoint() : "";
                Log.critical(logTag, strings[42] + endpointNote + strings[37]);
            } else {
                Log.info(logTag, strings[36] + message);
                transport.reset();
            }
            return;
        }

        // Unrecognized types are logged with the full message, and the transport is reset.
        Log.info(logTag, strings[39] + message);
        transport.reset();
    }

    public boolean isReady() {
        return transport.isConnected();
    }

    /**
     * Puts the payload under an envelope with a fixed second field and sends it. If building the
     * JSON fails, a warning is logged and the message is dropped.
     */
    public void sendMessage(JSONObject message) {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put(strings[66], strings[68]);
            wrapper.put(strings[67], message);
            transport.send(wrapper);
        } catch (JSONException e) {
            Log.warnWithCause(logTag, strings[65], e);
        }
    }

    /**
     * Sends immediately once the suspended flag is set. Until then the message waits in
     * pendingQueue for drainQueue.
     */
    public void enqueue(JSONObject message) {
        if (isSuspended()) {
            sendMessage(message);
        } else {
            pendingQueue.add(message);
        }
    }

    private void drainQueue() {
        for (JSONObject message : pendingQueue.drain()) {
            sendMessage(message);
        }
    }

    /**
     * Reads the id field and logs it at debug level. A missing or non-string id produces a warning
     * instead of an exception.
     */
    public void logEvent(JSONObject event) {
        try {
            String id = event.getString(strings[6]);
            Log.debug(logTag, strings[7] + id);
        } catch (JSONException e) {
            Log.warnWithCause(logTag, strings[5], e);
        }
    }

    private void handleUnsupported(JSONObject message) {
        throw new UnsupportedOperationException(strings[64]);
    }

    private void requestConfig() {
        configStore.flush();
    }

    /**
     * Sends at once through sendMessage and bypasses the pending queue, unlike sendEvent and
     * sendTimestamp. The properties map is converted to a nested JSON object.
     */
    public void sendEventWithProperties(String name, ApptimizeKeyed type, Map<String, Object> properties) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[55], strings[52]);
            data.put(strings[50], name);
            data.put(strings[53], type.getKey());
            data.put(strings[51], new JSONObject(properties));
            sendMessage(data);
        } catch (JSONException e) {
            Log.error(logTag, strings[54]);
        }
    }

    public void sendEvent(String name) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[47], strings[46]);
            data.put(strings[49], name);
            enqueue(data);
        } catch (JSONException e) {
            Log.error(logTag, strings[48]);
        }
    }

    /**
     * Records an Analytics.track call right after enqueuing, whether the message was sent or held.
     */
    public void sendTimestamp(long time) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[3], strings[1]);
            data.put(strings[0], time);
            enqueue(data);
            Analytics.track(strings[4]);
        } catch (JSONException e) {
            Log.error(logTag, strings[2]);
        }
    }

    /**
     * Items whose result id is null are skipped. For example, three items with one null id produce
     * a two-element array, and an empty list sends an empty array.
     */
    public void sendBatch(List<TrackedItem> items, EvalContext context) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[57], strings[56]);
            JSONArray jsonItems = new JSONArray();
            for (TrackedItem item : items) {
                Long resultId = item.getResultId();
                if (resultId != null) {
                    jsonItems.put(new BatchItem(this, resultId, item, context));
                }
            }
            data.put(strings[59], jsonItems);
            sendMessage(data);
        } catch (JSONException e) {
            Log.error(logTag, strings[58]);
        }
    }

    /**
     * Sent through transport.send without the sendMessage envelope. The keys come from the
     * attributes the store filters for the current SettingsSource.
     */
    public void sendKeys() {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[9], strings[11]);
            JSONArray keys = new JSONArray();
            for (String key : configStore.getFilteredAttributes(SettingsSource.current()).keySet()) {
                keys.put(key);
            }
            data.put(strings[8], keys);
            transport.send(data);
        } catch (JSONException e) {
            Log.error(logTag, strings[10]);
        }
    }

    /**
     * Flattens VariableStore's map of lists into one array with one entry per variable, carrying
     * its type and default value. Like sendKeys, it is sent without the envelope.
     */
    public void sendVariables() {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[61], strings[60]);
            JSONArray jsonVars = new JSONArray();
            Iterator iterator = VariableStore.getAll().values().iterator();
            while (iterator.hasNext()) {
                for (ApptimizeVar var : (List<ApptimizeVar>) iterator.next()) {
                    String type = VariableUtils.getType(var);
                    Object defaultValue = VariableUtils.getDefaultValue(var);
                    jsonVars.put(new VariableJson(this, var, type, defaultValue));
                }
            }
            data.put(strings[63], jsonVars);
            transport.send(data);
        } catch (JSONException e) {
            Log.error(logTag, strings[62]);
        }
    }

    static {
        // String literals are kept XOR-encoded and decoded once when the class loads.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // Decodes each entry into the same index, so decoded[i] always corresponds to encoded[i].
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    /**
     * XORs each character with a key that repeats every five positions, chosen by position modulo
     * 5. For example, position 7 gives 7 % 5 = 2, so that character is XORed with 83. The result
     * is interned.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
