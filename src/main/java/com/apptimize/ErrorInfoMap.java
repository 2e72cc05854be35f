/*
 * Map that describes a failure to read a value as JSON. The constructor keeps the owning
 * ConfigStore, the ValueInfo and the JSONException as fields. It then puts two entries whose keys
 * come from keyNames: the name of the value's descriptor and the exception message. keyNames is
 * filled in the static block when the class loads, so it is ready before any instance is built.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class ErrorInfoMap extends HashMap<String, Object> {
  final ValueInfo valueInfo;
  final JSONException exception;
  final ConfigStore owner;
  private static final String[] keyNames;
  static {
    String[] pools = new String[2];
    String[] target = pools;
    int slot = 0;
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
                mask = 61;
                break;
              case 1:
                mask = 104;
                break;
              case 2:
                mask = 10;
                break;
              case 3:
                mask = 93;
                break;
              default:
                mask = 89;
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
        // The final field keyNames is assigned exactly once, when the last step breaks out of the
        // loop.
        if (poolIndex <= index) {
          String pool = new String(data).intern();
          switch (currentStep) {
            case 0:
              target[slot] = pool;
              keyNames = pools;
              break decode;
            default:
              target[slot] = pool;
              target = pools;
              slot = 1;
              encoded = "";
              step = 0;
              continue decode;
          }
        }
        state = 0;
      }
    }
  }

  ErrorInfoMap(ConfigStore owner, ValueInfo valueInfo, JSONException exception) {
    this.owner = owner;
    this.valueInfo = valueInfo;
    this.exception = exception;
    // The descriptor is found through ValueInfo.descriptorOf, and its name is stored under the
    // second key.
    put(keyNames[1], ValueInfo.descriptorOf(valueInfo).getName());
    // getMessage may return null, and HashMap accepts null as a value.
    put(keyNames[0], exception.getMessage());
  }
}
