/*
 * Decodes bitmaps from asset files through the game activity's asset manager. Both public methods
 * share decodeAsset, which opens the stream, decodes it with the given options and always closes
 * the stream.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import engine.SSActivity;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	public static Bitmap getBitmapFromAsset(String assetPath) {
		// With null options BitmapFactory chooses the pixel format itself.
		return decodeAsset(assetPath, null);
	}

	// always ARGB_8888, so the alpha channel is kept
	public static Bitmap getAlphaBitmapFromAsset(String assetPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return decodeAsset(assetPath, options);
	}

	// null when the asset cannot be read
	private static Bitmap decodeAsset(String assetPath, BitmapFactory.Options options) {
		InputStream is = null;
		try {
			is = SSActivity.game.getAssetManager().open(assetPath);
			// decodeStream also returns null for data it cannot decode.
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			F.debug(e);
			return null;
		} finally {
			// A failing close is ignored, since the result is already decided.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
