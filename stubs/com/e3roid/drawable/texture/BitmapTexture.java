// Stand-in for the e3roid engine's texture made from an android.graphics.Bitmap.
package com.e3roid.drawable.texture;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class BitmapTexture extends Texture {
	private Bitmap bitmap;
	private boolean recycleBitmap = false;

	public BitmapTexture(Bitmap bitmap, Option option) {
		super(bitmap.getWidth(), bitmap.getHeight(), option);
		this.bitmap = bitmap;
	}

	/** Whether the bitmap is recycled once the texture is loaded. */
	public void recycleBitmap(boolean enable) {
		recycleBitmap = enable;
	}

	protected Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onLoadTexture(GL10 gl) {
		// The stand-in GL draws nothing, so no pixels are handed to it.
		if (recycleBitmap && bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
