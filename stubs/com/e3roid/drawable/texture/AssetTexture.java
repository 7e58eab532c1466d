// Stand-in for the e3roid engine's texture loaded from an image in the app's assets.
package com.e3roid.drawable.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetTexture extends BitmapTexture {

	/** Colour filters a texture can be drawn with. */
	public enum Filter {
		RED, GREEN, BLUE, GRAY, SEMI_TRANSPARENT, GRAY_SEMI_TRANSPARENT
	}

	private final String assetPath;

	public AssetTexture(String assetPath, Context context) {
		super(loadBitmap(assetPath, context), Option.REPEATING_BILINEAR);
		this.assetPath = assetPath;
	}

	private static Bitmap loadBitmap(String assetPath, Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				throw new IllegalArgumentException("Not an image: " + assetPath);
			return bitmap;
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read asset " + assetPath, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String getAssetPath() {
		return assetPath;
	}
}
