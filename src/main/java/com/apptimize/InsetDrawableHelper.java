/*
 * Returns the drawable wrapped by an InsetDrawable. The lint suppression lets getDrawable be
 * called whatever minimum API level the build declares.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

class InsetDrawableHelper {

	@SuppressLint("NewApi")
	public static Drawable getInsetContent(InsetDrawable drawable) {
		return drawable.getDrawable();
	}
	
}
