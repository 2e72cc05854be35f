package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

final class ConverterFactory {
    static Converter<?, ?> create(RequestTracker tracker) {
        return new UriConverter(tracker);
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
            try {
                URI uri = new URI(value);
                tracker.add(uri);
                return uri;
            } catch (URISyntaxException e) {
                throw new ConfigException(value);
            }
        }

        @Override
        public Class<String> getSourceClass() {
            return String.class;
        }
    }
}
