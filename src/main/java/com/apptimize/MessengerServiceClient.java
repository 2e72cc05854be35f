/*
 * Sends events, metrics and control messages from this process to ApptimizeService through Android
 * Messengers, and handles checksum and value checks that arrive on the reply Messenger. bind
 * starts binding at most once until reset. registerWithService sends a what=2 message with the pid
 * and reply Messenger, and a successful send opens connectedLatch, which sendMessage waits on
 * before every send. Events and metrics go straight to the Reporter when it is ready; otherwise
 * they, like handshake, unregister and shutdown messages, are wrapped in tasks for the background
 * executor, and forwardMessage is the static way into sendMessage. reset clears the connection
 * state so the next send binds again.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Client side of the service link; binding state is guarded by the instance lock, while the latch
 * and service Messenger are replaced by reset.
 */
class MessengerServiceClient extends BaseClient {

    /**
     * Table read by fixed index, used as Bundle keys and log text; sender and service must agree
     * on each key, so the indexes must not be reordered.
     */
    static final String[] strings;
    static {
        String[] data = new String[22];
        data[0] = decode("");
        data[1] = decode("");
        data[2] = decode("");
        data[3] = decode("");
        data[4] = decode("");
        data[5] = decode("");
        data[6] = decode("");
        data[7] = decode("");
        data[8] = decode("");
        data[9] = decode("");
        data[10] = decode("");
        data[11] = decode("");
        data[12] = decode("");
        data[13] = decode("");
        data[14] = decode("");
        data[15] = decode("");
        data[16] = decode("");
        data[17] = decode("");
        data[18] = decode("");
        data[19] = decode("");
        data[20] = decode("");
        data[21] = decode("");
        strings = data;
    }

    /**
     * Log tag taken from the simple class name.
     */
    static final String tag = MessengerServiceClient.class.getSimpleName();
    final Context context;
    final ErrorEvent dispatcher;

    private Tracker tracker;
    private final Reporter manager;
    private ServiceConnection connection;
    MessageListener listener = null;
    Messenger serviceMessenger = null;
    private Messenger replyMessenger;
    private final int pid;
    /**
     * Holds at most one pending checksum task per visitor id, so a newer update can cancel the
     * older one.
     */
    private Map<String, Future> pendingFutures;
    private boolean bound = false;
    boolean closed = false;
    private BackgroundExecutor executor;
    /**
     * Starts closed at count 1 and is opened only by a successful registration send; reset swaps
     * in a fresh one so later senders wait for the next registration.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each character is XORed with a key that repeats every five positions; interning lets
        // equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Drops the dead service Messenger and clears bound so the next bindAndAwait calls bindService
     * again.
     */
    public void reset() {
        connectedLatch = new CountDownLatch(1);
        serviceMessenger = null;
        synchronized (this) {
            bound = false;
        }
    }

    public MessengerServiceClient(Reporter manager, Context context, ErrorEvent dispatcher) {
        // Built around a single-thread executor, so queued message tasks run one at a time.
        this.executor = new BackgroundExecutor(Executors.newSingleThreadExecutor());
        this.pendingFutures = new HashMap<String, Future>();
        this.connection = new ServiceConnectionHandler(this);
        this.manager = manager;
        this.context = context;
        this.dispatcher = dispatcher;
        this.pid = Process.myPid();
        this.tracker = Tracker.instance();
        // Replies from the service are handled on the tracker's Looper, not the caller's thread.
        this.replyMessenger = new Messenger(new ReplyHandler(this, tracker.getLooper()));
    }

    @Override
    public int getPid() {
        return pid;
    }

    @Override
    public void bind() {
        // Checking and setting bound under the lock lets only one caller reach bindService per
        // bound period.
        synchronized (this) {
            if (bound) {
                return;
            }
            bound = true;
        }

        context.bindService(new Intent(context, ApptimizeService.class), connection,
            Context.BIND_AUTO_CREATE);
    }

    /**
     * Blocks until registration succeeds; bind is a no-op if already bound, so repeated calls only
     * wait.
     */
    private void bindAndAwait() throws InterruptedException {
        bind();
        connectedLatch.await();
    }

    final void registerWithService() {
        Bundle data = new Bundle();
        // The pid lets the service tell client processes apart.
        data.putInt(strings[14], pid);
        Message msg = Message.obtain();
        msg.what = 2;
        msg.replyTo = replyMessenger;
        msg.setData(data);

        // at most three attempts
        boolean didRetry = false;
        int attempts = 0;
        do {
            didRetry = false;
            try {
                serviceMessenger.send(msg);
                // Only a delivered registration releases threads waiting in bindAndAwait.
                connectedLatch.countDown();
            } catch (RemoteException e) {
                // TransactionToolargeException is a subclass of RemoteException
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    // A too-large transaction is treated as transient: wait 30 ms and try again;
                    // any other RemoteException ends the loop after logging.
                    didRetry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    Log.error(tag, strings[15], e);
                }
            }
            attempts++;
        } while (didRetry && attempts < 3);
    }

    final void onDisconnected() {
    }

    /**
     * Static entry point used to reach the private sendMessage.
     */
    static void forwardMessage(MessengerServiceClient client, Message message) {
        client.sendMessage(message);
    }

    private void sendMessage(Message message) {
        // at most three attempts
        boolean didRetry = false;
        int attempts = 0;
        do {
            didRetry = false;
            try {
                // Waits for binding and registration before each attempt, including retries.
                bindAndAwait();
                serviceMessenger.send(message);
            } catch (DeadObjectException e) {
                // A dead service ends this loop without retrying; the message is lost and state is
                // cleared for the next send.
                reset();
            } catch (RemoteException e) {
                // TransactionToolargeException is a subclass of RemoteException
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    didRetry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    Log.error(tag, strings[10], e);
                }
            } catch (InterruptedException e) {
                // An interrupted wait is logged and, since didRetry stays false, the message is
                // not sent.
                Log.error(tag, strings[11], e);
            }
            attempts++;
        } while (didRetry && attempts < 3);

    }

    @Override
    public void sendEvent(String eventId, String eventType, long timestamp, Object[] parameters) {
        // Rejects parameters before they are put in the Bundle with putSerializable.
        CryptoUtil.checkSerializable(parameters);
        Bundle data = new Bundle();
        data.putString(strings[4], eventId);
        data.putString(strings[2], eventType);
        data.putLong(strings[0], timestamp);
        data.putInt(strings[3], pid);
        data.putSerializable(strings[1], parameters);

        Message message = Message.obtain();
        message.what = 1;
        message.setData(data);
        // A ready Reporter takes the message in process; otherwise it goes through the executor
        // queue.
        if (manager.isReady()) {
            manager.dispatch(message);
        } else {
            executor.execute(new DeliverMessageTask(this, message));
        }
    }

    @Override
    public void sendMetric(String key, String value, long timeMs, Object[] parameters) {
        CryptoUtil.checkSerializable(parameters);
        Bundle data = new Bundle();
        data.putString(strings[9], key);
        data.putString(strings[5], value);
        data.putLong(strings[8], timeMs);
        data.putInt(strings[6], pid);
        data.putSerializable(strings[7], parameters);

        Message message = Message.obtain();
        message.what = 3;
        message.setData(data);

        // Same ready/queue split as sendEvent, but through dispatchMetric and a different task
        // type.
        if (manager.isReady()) {
            manager.dispatchMetric(message);
        } else {
            executor.execute(new ForegroundMessageTask(this, message));
        }
    }

    @Override
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendHandshake() {
        Message message = Message.obtain();
        message.what = 4;
        message.arg1 = Process.myPid();
        // The reply Messenger lets the service answer this handshake.
        message.replyTo = replyMessenger;
        executor.execute(new BroadcastMessageTask(this, message));
    }

    @Override
    public void sendUnregister() {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = Process.myPid();

        executor.execute(new BackgroundMessageTask(this, message));
    }

    @Override
    public void shutdown() {
        // closed makes shutdown one-shot: later calls queue no second what=6 message.
        if (!closed) {
            closed = true;
            Message message = Message.obtain();
            message.what = 6;
            executor.execute(new MessageForwardTask(this, message));
        }
    }

    /* package */ final void onScheduleUpdate(Message msg) {
        // Compares the service's checksum for a visitor with this process's timer and keeps at
        // most one delayed recheck per visitor.
        final Bundle data = msg.getData();
        final String visitorId = data.getString(strings[13]);
        final long checksum = data.getLong(strings[12]);
        final TimerControl timerControl = manager.getVisitorManager(visitorId).getTimerControl();
        long checksumTime;
        // Locking the visitor's timer keeps start, read and the pendingFutures update for that
        // visitor together.
        synchronized (timerControl) {
            timerControl.start();
            checksumTime = timerControl.getElapsed();
            // Example: checksum 500 with elapsed 480 schedules a recheck in 2000 ms with both
            // values; equal values cancel any pending recheck.
            if (checksum != checksumTime) {
                Future existing = pendingFutures.get(visitorId);
                if (existing != null) {
                    // cancel(false) stops a task that has not started yet but does not interrupt
                    // one already running.
                    existing.cancel(false);
                }
                ScheduledFuture scheduled = Schedulers.scheduler.schedule(
                        new ChecksumCheckTask(this, visitorId, checksum, checksumTime),
                        2000,
                        TimeUnit.MILLISECONDS);
                pendingFutures.put(visitorId, scheduled);
            } else {
                Future existing = pendingFutures.get(visitorId);
                if (existing != null) {
                    existing.cancel(false);
                    pendingFutures.remove(visitorId);
                }
            }
        }
    }

    /**
     * Recomputes the value the service reported for a visitor, key and parameters, and reports a
     * mismatch.
     */
    final void handleValueCheck(Message msg) {
        final Bundle data = msg.getData();
        String visitorId = data.getString(strings[18]);
        String key = data.getString(strings[19]);
        long value = data.getLong(strings[21]);
        Object[] parameters = (Object[]) data.getSerializable(strings[16]);
        VisitorManager visitorManager = manager.getVisitorManager(visitorId);
        long realValue = visitorManager.getValue(key, parameters);
        // Example: service value 3, local value 5 logs a warning and dispatches VALUE_CHECK unless
        // the key equals the one excluded key; equal values do nothing.
        if (value != realValue && !key.equals(strings[20])) {
            Log.warn(tag, String.format(strings[17], key, visitorId, Arrays.toString(parameters), value, realValue));
            dispatcher.dispatch(EventType.VALUE_CHECK, new ValueCheckPayload(this, visitorId, key,
                    parameters, value, realValue));
        }
    }

}
