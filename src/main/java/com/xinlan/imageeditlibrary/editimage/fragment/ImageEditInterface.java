/*
 * Callbacks a host gives edit fragments to read, replace and save the main bitmap.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;

public interface ImageEditInterface {
	Bitmap getMainBitmap();

	void backToMain();

	void setMainBitmap(Bitmap bitmap);

	void saveMainBitmap(Bitmap result);
}
