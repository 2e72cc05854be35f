/*
 * Parses an HTTP response body as a JSON array and returns its elements as a set of strings, for
 * an ApiClient request built with the given url.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class JsonStringSetParser extends BaseParser<Set<String>> {
    final ApiClient apiClient;
    private static final String[] jsonKeys;

    static {
        // XOR-decode the obfuscated strings
        int[] key = {21, 55, 50, 31, 103};
        String[] encoded = {"", "", ""};
        jsonKeys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            jsonKeys[n] = new String(chars).intern();
        }
    }

    public JsonStringSetParser(ApiClient apiClient, String url) {
        // The parent constructor gets null as its second argument; url and label are then set on
        // inherited fields.
        super(apiClient, null);
        this.apiClient = apiClient;
        this.url = url;
        this.label = jsonKeys[2];
    }

    @Override
    public Set<String> parse(InputStream responseStream) {
        try {
            int guard = ApiClient.flag;

            try {
                // The whole stream is read into bytes and decoded with the charset name in
                // jsonKeys[0]; a read or decoding failure throws to the outer catch.
                JSONArray array = new JSONArray(new String(CryptoUtil.readAll(responseStream), jsonKeys[0]));

                HashSet set = new HashSet();
                if(array != null) {
                    // The HashSet drops duplicates, so the set can be smaller than the array, and
                    // an empty array gives an empty set. When ApiClient.flag is nonzero the loop
                    // stops after the first element.
                    for(int i = 0; i != array.length(); ++i) {
                        String segment = array.getString(i);
                        set.add(segment);
                        if(guard != 0) {
                            break;
                        }
                    }
                }

                return set;
            } catch (JSONException ex) {
                // Malformed JSON logs a warning and returns null instead of an empty set, so
                // callers must check for null.
                Logger.warn(ApiClient.tag, jsonKeys[1]);
                return null;
            }
        } catch (Throwable thrown) {
            // Any other throwable, checked or not, is passed to rethrow and thrown unchanged, so
            // parse needs no throws clause.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
