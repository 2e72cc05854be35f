/*
 * Builds Converter instances that map a value between its serialized form and the type that a view
 * or request uses. Text passes through as a String in both directions. URIs are parsed from their
 * string form and passed to a RequestTracker as they are narrowed. Drawables are narrowed either
 * from a stored DrawableState or by resolving a URI through a DrawableResolver. Parse failures and
 * unresolved images surface as a ConfigException that carries the offending value's text.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

final class ConverterFactory {
    /**
     * The returned converter maps String to URI, though callers receive it under a wildcard type.
     */
    static Converter<?, ?> create(RequestTracker tracker) {
        return new UriConverter(tracker);
    }

    static Converter<String, CharSequence> forText() {
        return new TextConverter();
    }

    /**
     * Image values: the URI of a loaded image, or the state of a drawable read from a view.
     */
    static Converter<Object, Drawable> forDrawables(DrawableResolver images) {
        return new DrawableConverter(images);
    }

    /**
     * String.valueOf turns null into the text null, so a null value is parsed here rather than
     * rejected. A URISyntaxException becomes a ConfigException that holds the value's text.
     */
    private static URI toUri(Object value) {
        try {
            return new URI(String.valueOf(value));
        } catch (URISyntaxException e) {
            throw new ConfigException(String.valueOf(value));
        }
    }

    private static final class UriConverter implements Converter<String, URI> {
        private final RequestTracker tracker;

        UriConverter(RequestTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public String widen(URI value) {
            return value.toString();
        }

        @Override
        public URI narrow(String value) {
            // Each narrowed URI goes to the tracker before it is returned, so the tracker sees it
            // even if the caller later discards it.
            URI uri = toUri(value);
            tracker.add(uri);
            return uri;
        }

        @Override
        public Class<String> getSourceClass() {
            return String.class;
        }
    }

    private static final class TextConverter implements Converter<String, CharSequence> {
        @Override
        public String widen(CharSequence value) {
            // A null stays null here rather than becoming the text null.
            return value == null ? null : value.toString();
        }

        @Override
        public CharSequence narrow(String value) {
            return value;
        }

        @Override
        public Class<String> getSourceClass() {
            return String.class;
        }
    }

    private static final class DrawableConverter implements Converter<Object, Drawable> {
        private final DrawableResolver images;

        DrawableConverter(DrawableResolver images) {
            this.images = images;
        }

        @Override
        public Object widen(Drawable value) {
            return DrawableStates.createState(value);
        }

        @Override
        public Drawable narrow(Object value) {
            // A stored DrawableState becomes its drawable directly, with no URI lookup. Its null
            // result, as for an empty state, is returned unchanged, unlike the URI path below. Any
            // other value is treated as an image URI.
            if (value instanceof DrawableState) {
                return ((DrawableState) value).toDrawable();
            }
            Drawable drawable = images.fromUri(toUri(value));
            // A URI that the resolver cannot load becomes an exception rather than a null
            // drawable.
            if (drawable == null) {
                throw new ConfigException(String.valueOf(value));
            }
            return drawable;
        }

        @Override
        public Class<Object> getSourceClass() {
            return Object.class;
        }
    }
}
