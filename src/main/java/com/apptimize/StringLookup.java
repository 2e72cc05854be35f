/*
 * Maps strings through a ReplacementMap, returning the key itself when no replacement exists. It
 * also holds a prefix built from two decoded strings: the first followed by the second.
 */
package com.apptimize;

import java.util.Map;

class StringLookup {
  private static final String mappedPrefix;
  private static final String keyPrefix;
  private static final Map<String, String> replacements;

  static {
    String prefixText = null;
    String suffixText = null;
    String encoded = "";
    int step = -1;
    decode: while (true) {
      int currentStep = step;
      char[] data = encoded.toCharArray();
      int poolIndex = data.length;
      int index = 0;
      int state;
      if (poolIndex == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] buffer = data;
          int position = index;
          while (true) {
            char current = buffer[position];
            int mask;
            switch (index % 5) {
              case 0:
                mask = 90;
                break;
              case 1:
                mask = 31;
                break;
              case 2:
                mask = 114;
                break;
              case 3:
                mask = 116;
                break;
              default:
                mask = 84;
                break;
            }
            buffer[position] = (char) (current ^ mask);
            index++;
            if (poolIndex != 0) {
              break;
            }
            buffer = data;
            position = poolIndex;
          }
          state = 1;
          continue;
        }
        if (poolIndex <= index) {
          String pool = new String(data).intern();
          switch (currentStep) {
            case 0:
              suffixText = pool;
              break decode;
            default:
              prefixText = pool;
              encoded = "";
              step = 0;
              continue decode;
          }
        }
        state = 0;
      }
    }
    // the prefix must be set before the mapped prefix is built from it
    keyPrefix = prefixText;
    mappedPrefix = prefixKey(suffixText);
    // Built last, after both prefixes, so the static fields are set in this order.
    replacements = new ReplacementMap();
  }

  private static String prefixKey(String key){
    return (keyPrefix + key);
  }

  public static String lookup(String key){
    // A missing key and a null value both give null here, so both return the key unchanged.
    String replacement = replacements.get(key);
    if(replacement == null)
      return key;
    else
      return replacement;
  }

  static String getMappedPrefix() {
    return mappedPrefix;
  }

}
