/*
 * Property accessor for the vertical part of a TextView's gravity. getValue masks the current
 * gravity with VERTICAL_GRAVITY_MASK. setValue passes the new value and that mask to
 * BaseAccessor.setGravityWithMask. getAccessor reflects a public TextView method that takes one
 * int, whose name is decoded in the static block.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class TextGravityAccessor
  extends BaseAccessor
{
  private static final String methodName;

  static {
    char[] data = "".toCharArray();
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
              mask = 82;
              break;
            case 1:
              mask = 127;
              break;
            case 2:
              mask = 108;
              break;
            case 3:
              mask = 16;
              break;
            default:
              mask = 100;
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
        methodName = new String(data).intern();
        break;
      }
      state = 0;
    }
  }

  private TextGravityAccessor()
  {
  }

  @Override
  public Class<TextView>
  getType()
  {
    return TextView.class;
  }

  @Override
  public Method
  getAccessor()
    throws NoSuchMethodException
  {
    // getMethod finds only public methods and throws NoSuchMethodException if none matches the
    // name and the single int parameter.
    return TextView.class.getMethod(methodName,new Class[]{
        int.class,});
  }

  @Override
  public void
  setValue(TextView textView,
           Integer gravity)
  {
    BaseAccessor.setGravityWithMask(textView, gravity.intValue(), Gravity.VERTICAL_GRAVITY_MASK);
  }

  @Override
  public Integer
  getValue(TextView textView)
  {
    // Keeps only the vertical bits. For example, TOP|LEFT is 0x30|0x03 = 51, and 51 & 0x70 = 48,
    // which is TOP.
    return textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
  }

  /**
   * The marker argument is ignored; this constructor only opens the private one to the package.
   */
  TextGravityAccessor(MarkerInterface marker)
  {
    this();
  }
}
