/*
 * Carries optional inset padding between drawables and JSON. The padding can be captured from an
 * existing InsetDrawable or read from JSON, written back to JSON, and reapplied by wrapping
 * another drawable. A null padding means no insets: applyTo then returns the drawable unchanged
 * and writeTo adds nothing. unwrapInset strips an InsetDrawable down to its content through a
 * helper.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawableInsets {
    /**
     * Keys for the padding object and its four sides, picked by index in the read and write
     * methods.
     */
    private static final String[] jsonKeys = new String[] { decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("") };

    private final Rect padding;
    private DrawableInsets(Rect padding) {
        this.padding = padding;
    }

    private Drawable applyInsets(Drawable drawable) {
        if (padding == null) {
            return drawable;
        }

        // The drawable is wrapped, not modified: with left 4, top 8, right 4 and bottom 0, the
        // result draws it inset by those pixel amounts on each side.
        return new InsetDrawable(drawable, padding.left, padding.top, padding.right, padding.bottom);

    }

    private void writeInsetsJson(JSONObject json) throws JSONException {
        if (padding == null) {
            return;
        }
        // The four sides go into a nested object stored under a single key of the given JSON.
        JSONObject paddingsJson = new JSONObject();
        paddingsJson.put(jsonKeys[2], padding.left);
        paddingsJson.put(jsonKeys[4], padding.right);
        paddingsJson.put(jsonKeys[3], padding.top);
        paddingsJson.put(jsonKeys[0], padding.bottom);

        json.put(jsonKeys[1], paddingsJson);
    }

    public void writeTo(JSONObject json) throws JSONException {
        writeInsetsJson(json);
    }

    private static Rect readPadding(JSONObject json) throws JSONException {

        // A missing padding key is not an error; it yields null, which later means no insets.
        if (!json.has(jsonKeys[7])) {
            return null;
        }

        // getJSONObject and getInt throw JSONException when the nested object or any side is
        // absent or of the wrong type.
        JSONObject jsonPadding = json.getJSONObject(jsonKeys[9]);
        Rect rect = new Rect();

        rect.left = jsonPadding.getInt(jsonKeys[5]);
        rect.right = jsonPadding.getInt(jsonKeys[6]);
        rect.top = jsonPadding.getInt(jsonKeys[8]);
        rect.bottom = jsonPadding.getInt(jsonKeys[10]);

        return rect;
    }

    public static DrawableInsets fromJson(JSONObject json) throws JSONException {
        return new DrawableInsets(readPadding(json));
    }

    public static DrawableInsets fromDrawable(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            InsetDrawable insetDrawable = (InsetDrawable) drawable;
            // InsetDrawable.getPadding fills this Rect, and that padding is taken as the insets.
            Rect padding = new Rect();
            insetDrawable.getPadding(padding);
            return new DrawableInsets(padding);
        }
        // Any other drawable, including null, gives insets that apply nothing.
        return new DrawableInsets(null);
    }

    public static Drawable unwrapInset(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            return InsetDrawableHelper.getInsetContent((InsetDrawable) drawable);
        }
        return drawable;
    }

    public Drawable applyTo(Drawable drawable) {
        return applyInsets(drawable);
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        int[] key = {81, 78, 50, 76, 111};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

}
