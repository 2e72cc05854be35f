/*
 * Describes an action by a type code, its keys, its change segments and a JSON form. fromJson
 * reads the integer stored under the first entry of keyNames and hands the object to a parser:
 * type 4 goes to ConfigUpdate.parse and type 3 goes to LegacyConfigUpdate.parse. Any other type
 * throws ApiException, with the second entry of keyNames as its message. Every throwable raised
 * while parsing passes out through rethrow unchanged. The static block fills keyNames when the
 * class loads, so fromJson can use it.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public abstract class ActionDescriptor {
  public abstract int getType();
  public abstract List<String> getKeys();
  public abstract List<ChangeSegment> getSegments();

  protected abstract JSONObject toJson();

  public static ActionDescriptor fromJson(JSONObject object, ApptimizeContext context) {
    try {
      // org.json getInt throws JSONException when the key is missing or the value is not an
      // integer, and that exception leaves fromJson unwrapped.
      int type = object.getInt(keyNames[0]);
      if(type == 4) {
        return ConfigUpdate.parse(object, context);
      } else if(type == 3) {
        return LegacyConfigUpdate.parse(object, context);
      }

      // Only types other than 3 and 4 reach this line, for example 5.
      throw new ApiException(keyNames[1]);
    } catch (Throwable thrown) {
      // rethrow's type parameter is inferred as RuntimeException here, so checked exceptions can
      // leave fromJson without being declared. Because rethrow always throws, this throw statement
      // never runs.
      throw rethrow(thrown);
    }
  }

  // Rethrows any exception, checked or not, unchanged.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so it cannot fail at runtime.
    throw (T) thrown;
  }

  /**
   * Filled once by the static block: slot 0 on the first pass and slot 1 on the second. The array
   * is published only after both slots are set.
   */
  private static final String[] keyNames;
  static {
    String[] pools = new String[2];
    String[] target = pools;
    int slot = 0;
    String encoded = "";
    int step = -1;
    // Each pass turns encoded into chars and XORs each char in place with a mask picked by its
    // index mod 5. For example, the char at index 7 uses the mask for 7 % 5 = 2, which is 65. The
    // pass then interns the result into target[slot]. Step -1 fills slot 0 and moves on to step 0;
    // step 0 fills slot 1 and ends the loop.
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
                mask = 20;
                break;
              case 1:
                mask = 33;
                break;
              case 2:
                mask = 65;
                break;
              case 3:
                mask = 66;
                break;
              default:
                mask = 91;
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
        // The chars are handled one at a time, switching between states until index reaches the
        // length. An empty input is stored without running the XOR step.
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
}
