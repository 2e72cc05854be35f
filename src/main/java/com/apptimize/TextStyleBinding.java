/*
 * Binds an integer text style to a TextView for code that reads and writes view properties by
 * reflection. getValue infers the style from the current typeface plus any fake bold or text skew
 * on the paint. setValue applies a style by deriving a typeface from the current one. The
 * reflected accessor's name is built when the class loads by XORing each character with a
 * five-character key that repeats by position.
 */
package com.apptimize;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Method;

public class TextStyleBinding implements PropertyBinding<Integer, TextView> {
    private static final String METHOD_NAME;

    static {
        char[] charArray = "".toCharArray();

        int index = 0;
        for (int i = 0; i < charArray.length; i++) {
            char cipherValue;

            switch (index % 5) {
                case 0:
                    cipherValue = '9';
                    break;
                case 1:
                    cipherValue = '\\';
                    break;
                case 2:
                    cipherValue = '\'';
                    break;
                case 3:
                    cipherValue = 'N';
                    break;
                default:
                    cipherValue = ',';
            }

            charArray[i] = (char) (cipherValue ^ charArray[i]);
            index++;
        }

        METHOD_NAME = new String(charArray).intern();
    }

    @Override
    public Class<TextView> getType() {
        return TextView.class;
    }

    @Override
    public Method getAccessor() throws NoSuchMethodException {
        // The lookup matches a public TextView method that takes a Typeface and an int style, and
        // throws NoSuchMethodException if none exists.
        return TextView.class.getMethod(METHOD_NAME, Typeface.class, int.class);
    }

    @Override
    public void setValue(TextView target, Integer value) {
        // The style is passed both to create and to setTypeface, so TextView can fall back to fake
        // bold or skew when the derived font lacks that style.
        target.setTypeface(Typeface.create(target.getTypeface(), value), value);
    }

    @Override
    public Integer getValue(TextView target) {
        return computeStyle(target);
    }

    static private int computeStyle(TextView target) {
        Typeface typeface = target.getTypeface();
        if (typeface == null) {
            // A view without a typeface is reported as NORMAL.
            return Typeface.NORMAL;
        }
        // fake bold and skewed text count as bold and italic
        boolean isBold = typeface.isBold() || target.getPaint().isFakeBoldText();
        boolean isItalic = typeface.isItalic() || target.getPaint().getTextSkewX() != 0;

        // The four combinations map onto the Typeface style constants. For example, a regular font
        // with fake bold and a skew of -0.25 yields BOLD_ITALIC.
        if (!isBold && !isItalic) {
            return Typeface.NORMAL;
        }
        if (isBold && !isItalic) {
            return Typeface.BOLD;
        }
        if (!isBold && isItalic) {
            return Typeface.ITALIC;
        }
        return Typeface.BOLD_ITALIC;
    }
}
