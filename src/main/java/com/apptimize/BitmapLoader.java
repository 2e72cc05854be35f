/*
 * Turns experiment change segments into image URIs, loads each one as a drawable, and runs a task
 * once a load generation has finished. resolveUris passes URI-valued changes with a known key to
 * per-key converters that share one RequestTracker, and the tracker collects the URIs. fetchUris
 * starts a new generation, skips URIs that already have a drawable, and routes the rest by scheme:
 * to the listener, to the fetcher, or dropped. Results come back through handleResponse or
 * onBitmapLoaded and go into storeBitmap. When the pending set empties for the current generation,
 * notifyIfIdle posts an IdleNotifier and invalidates the cache.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves image URIs from experiment values and loads them as drawables.
 */
public class BitmapLoader implements RequestLoader, TimerControl {
    /* Encoded strings, decoded once at class load */
    private static final String[] strings;

    static {
        // Each entry goes through decode once, and the rest of the class reads the results by
        // index, so the order of entries matters.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * XORs each character with one of five keys picked by its position modulo 5; for example, the
     * character at position 7 uses the case-2 key because 7 % 5 = 2.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning lets equal decoded values share a single instance.
        return new String(chars).intern();
    }

    static final String logTag = BitmapLoader.class.getSimpleName();

    /**
     * Holds one converter per known key, all built around the same tracker, so every dispatch adds
     * to the tracker's current collection.
     */
    private Map<String, Converter<?, ?>> handlers;

    /**
     * When this is null, URIs with the listener scheme are removed from the pending set instead of
     * being requested.
     */
    LoadListener listener;

    final ApptimizeContext apptimizeContext;

    /* Used to post the idle notification */
    private final UiScheduler executor;

    private final Context appContext;
    final BitmapCache cache;
    final BitmapFetcher fetcher;
    private RequestTracker tracker;
    private static final Set<String> knownKeys;
    static {
        knownKeys = Collections.unmodifiableSet(new KnownKeySet());
    }

    // hook points

    EventLogger lifecycleHook;

    /**
     * Both hooks stay null if getDeclaredMethod throws, because that exception is only logged.
     */
    BoundMethod fallbackHook;

    public BitmapLoader(Context context, UiScheduler ui, ExecutorService workers, LoaderOptions options, ApptimizeContext apptimizeContext) {
        // The cache is built first and receives this loader.
        cache = new BitmapCache(this);
        // getResources reads from the application context kept here, not from the context passed
        // in.
        appContext = context.getApplicationContext();
        executor = ui;
        this.apptimizeContext = apptimizeContext;

        try {
            lifecycleHook = new EventLoggerBuilder(this)
                    .withHandler(strings[16], BitmapLoader.class.getDeclaredMethod("", String.class))
                    .build(apptimizeContext.getReporter());
            fallbackHook = new ReflectiveBinder(this)
                    .bind(strings[17], BitmapLoader.class.getDeclaredMethod("", String.class))
                    .build(apptimizeContext.getReporter());
        }
        catch (NoSuchMethodException e) {
            Logger.info(logTag, strings[15], e);
        }

        // The fetcher shares the cache and reports back through a callback that wraps this loader.
        fetcher = new BitmapFetcher(new FetcherCallback(this), context, workers, options, cache);

        // The tracker must exist before the loop below, because each converter is created with it.
        tracker = new RequestTracker(this);
        handlers = new HashMap<String, Converter<?, ?>>();
        for (String key : knownKeys)
            handlers.put(key, ConverterFactory.create(tracker));
    }

    /* Loaded drawables by URI */
    Map<URI, Drawable> drawables = new HashMap<URI, Drawable>();
    /* Maps each drawable back to its URI */
    Map<Drawable, URI> drawableUris = new WeakHashMap<Drawable, URI>();
    /* URIs still waiting to be loaded for the current generation */
    private Set<URI> pendingUris = new HashSet<URI>();
    /* Maps requested URIs to the generation that requested them */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    /* Tasks to run once a generation has finished loading */
    Map<Integer, List<BaseTask>> callbacks = new ConcurrentHashMap<Integer, List<BaseTask>>();

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public static boolean isKnownKey(String key) {
        return knownKeys.contains(key);
    }

    /**
     * Marks the URI as loaded in the cache without storing a drawable; an unparsable URI is logged
     * and ignored.
     */
    private void prefetch(String uri) {
        URI u = null;
        try {
            u = new URI(uri);
        }
        catch (URISyntaxException e) {
            Logger.error(logTag, strings[24], e);
        }

        if (u != null)
            cache.markLoaded(u);
    }

    /**
     * Flushes the reporter, then starts a one-URI fetch with a LoadTask; this begins a new
     * generation like any other fetch.
     */
    private void requestImage(String uri) {
        apptimizeContext.getReporter().flush();

        URI u = null;
        try {
            u = new URI(uri);
        }
        catch (URISyntaxException e) {
            Logger.error(logTag, strings[1], e);
        }
        if (u != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(u);
            fetchUris(uris, new LoadTask(this));
        }
    }

    /**
     * The TimerControl methods do nothing, and getElapsed always returns 0.
     */
    @Override
    public void reset() {}

    @Override
    public void start() {}

    @Override
    public void stop() {}

    @Override
    public long getElapsed() {
        return 0;
    }

    /**
     * Passes the value to the converter if the converter accepts its type.
     */
    @SuppressWarnings("unchecked")
    private static <S, T> void dispatch(Converter<S, T> converter, Object value) throws JSONException, ConfigException {
        // For example, a converter whose source class is String that receives an Integer leads to
        // a JSONException with the value appended to its message.
        if (converter.getSourceClass().isInstance(value))
            converter.narrow(converter.getSourceClass().cast(value));
        else
            throw new JSONException(strings[0] + value);
    }

    /**
     * Feeds the URI values of the segments to their converters and returns
     * the URIs collected by the tracker.
     */
    private synchronized List<URI> resolveUris(List<ChangeSegment> segments) {
        // tracker.begin must come before the converters run and tracker.finish after them; the
        // method is synchronized because the tracker and converters are shared.
        List<ValueChange> changes = ChangeSegment.flatten(segments);
        tracker.begin();
        for (ValueChange change : changes) {
            try {
                if (change instanceof UriChange) {
                    UriChange<?> uriChange = (UriChange<?>)change;
                    if (handlers.containsKey(uriChange.getKey()))
                        dispatch(handlers.get(uriChange.getKey()), uriChange.getValue());
                }
            }
            catch (JSONException e) {
                // Failures are logged per change and the loop goes on, so one bad value does not
                // drop the other URIs.
                Logger.error(logTag, strings[9], e);
            }
            catch (ConfigException e) {
                Logger.error(logTag, strings[8], e);
            }
        }
        return tracker.finish();
    }

    /**
     * With no URIs, the task runs at once on the caller's thread and no generation is started.
     */
    public void load(List<ChangeSegment> segments, BaseTask task) {
        List<URI> uris = resolveUris(segments);
        if (uris.isEmpty()) {
            task.run();
            return;
        }
        fetchUris(uris, task);
    }

    /**
     * Incremented for each fetch; results of older generations are ignored.
     */
    private int generation = 0;

    /**
     * Starts loading the URIs that are not loaded yet and registers the task
     * to run once they are all done.
     */
    private synchronized void fetchUris(List<URI> uriList, BaseTask task) {
        // A new generation clears the pending set and every registered callback, which drops tasks
        // from any earlier fetch still in progress.
        generation += 1;
        pendingUris.clear();
        callbacks.clear();
        for (URI u : uriList) {
            // URIs that already have a drawable are neither added to the pending set nor fetched.
            if (!drawables.containsKey(u)) {
                String scheme = "";
                Logger.debug(logTag, strings[6] + u);
                pendingUris.add(u);
                // A null scheme is treated as empty and falls through to the warning branch below.
                if (u.getScheme() != null)
                    scheme = u.getScheme();
                if (scheme.equals(strings[2])) {
                    if (listener != null) {
                        // Recording the generation lets handleResponse find which generation asked
                        // for this URI.
                        requestIds.put(u, generation);
                        listener.onUriRequested(u);
                    } else
                        pendingUris.remove(u);
                }
                else if (scheme.equals(strings[7]) || scheme.equals(strings[5]))
                    fetcher.schedule(u, generation);
                else if (scheme.equals(strings[3]))
                    pendingUris.remove(u);
                else {
                    // Unknown schemes are logged and removed from the pending set, so they never
                    // block the idle notification.
                    Logger.warn(logTag, strings[4] + u);
                    pendingUris.remove(u);
                }
            }
        }
        // Registering the task before the idle check matters: if nothing is pending, for example
        // when every URI already has a drawable, the notification is posted right away.
        callbacks.put(generation, new ArrayList<BaseTask>());
        callbacks.get(generation).add(task);
        notifyIfIdle(generation);
    }

    private synchronized void notifyIfIdle(int generation) {
        // Results from an older generation are still stored by onBitmapLoaded but trigger no
        // notification; for example, a generation-3 bitmap that arrives after the counter reached
        // 4 does not post anything.
        if (generation != this.generation)
            return;
        if (pendingUris.isEmpty()) {
            executor.post(new IdleNotifier(this, generation));
            cache.invalidate();
        }
    }

    /**
     * Wraps the bitmap in a drawable and records the URI as loaded.
     */
    private synchronized void storeBitmap(URI url, Bitmap bitmap) {
        // drawableUris is a WeakHashMap keyed by the drawable, so the reverse mapping alone does
        // not keep a drawable alive.
        BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        cache.markLoaded(url);
        drawables.put(url, drawable);
        drawableUris.put(drawable, url);
        pendingUris.remove(url);
    }

    /**
     * gen is the generation that requested the URI; it decides whether this load can complete the
     * current generation.
     */
    final synchronized void onBitmapLoaded(URI uri, Bitmap bitmap, int gen) {
        Logger.info(logTag, strings[14] + uri);
        storeBitmap(uri, bitmap);
        notifyIfIdle(gen);
    }

    private byte[] decodeDataUri(String uri) throws IOException {
        // Values without the expected prefix are rejected with an IOException; otherwise a prefix
        // is stripped and DataDecoder decodes the rest.
        if (!uri.startsWith(strings[10]))
            throw new IOException(strings[11] + uri);
        return DataDecoder.decode(uri.substring(strings[12].length()));
    }

    public void handleResponse(JSONObject json) {
        try {
            String encoded = json.getString(strings[21]);
            byte[] data = decodeDataUri(encoded);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            URI uri = new URI(json.getString(strings[23]));
            // The raw bytes are cached before requestIds is checked, so a response nobody
            // requested is still cached but only logged, never stored as a drawable.
            cache.store(uri, data);
            if (requestIds.containsKey(uri))
                onBitmapLoaded(uri, bitmap, requestIds.get(uri));
            else {
                Logger.info(logTag, strings[20] + uri);
            }
        }
        catch (JSONException e) {
            // Each failure type is reported separately, and none of them stops the caller.
            Logger.reportError(logTag, strings[22], e);
        }
        catch (IOException e) {
            Logger.reportError(logTag, strings[19], e);
        }
        catch (URISyntaxException e) {
            Logger.reportError(logTag, strings[18], e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadRequest(ActionDescriptor descriptor, BaseTask task) {
        load(descriptor.getSegments(), task);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fetchRequest(ActionDescriptor descriptor, BaseTask task) {
        // Loads the URIs synchronously in order and stops at the first null bitmap, but the task
        // always runs; for example, with three URIs where the second fails, only the first is
        // stored and the third is never tried.
        List<URI> uris = resolveUris(descriptor.getSegments());
        for (URI uri : uris) {
            Bitmap bitmap = fetcher.fetch(uri);
            if (bitmap == null) {
                Logger.warn(logTag, String.format(strings[13], uri));
                break;
            }
            storeBitmap(uri, bitmap);
        }
        task.run();
    }

    /**
     * Each call returns a new JobImpl bound to this loader.
     */
    public DrawableResolver createJob() {
        return new JobImpl(this);
    }

    /**
     * Returns true for an empty URI list; it runs resolveUris again, so the converters and tracker
     * are used once more.
     */
    public synchronized boolean isLoaded(List<ChangeSegment> segments) {
        for (URI uri : resolveUris(segments))
            if (!drawables.containsKey(uri))
                return false;
        return true;
    }
}
