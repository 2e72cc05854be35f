/*
 * JSON object holding a view's horizontal and vertical scroll offsets, read when the object is
 * constructed; put may throw JSONException.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPositionJson extends JSONObject {
  final View view;
  final ViewNode owner;

  ScrollPositionJson(ViewNode source, View item) throws JSONException {
    owner = source;
    view = item;
    put("", view.getScrollX());
    put("", view.getScrollY());
  }
}
