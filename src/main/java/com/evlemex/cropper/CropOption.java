/*
 * Holds one crop choice: the intent to launch, with its icon and title.
 */
package com.evlemex.cropper;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

	public Intent appIntent;

	public Drawable icon;

	public CharSequence title;

}
