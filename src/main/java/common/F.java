/*
 * Static helpers for logging, lenient parsing, string joining, random numbers, timestamp
 * arithmetic, display formatting, HMAC signing, bitmap transforms and view and task setup.
 * Timestamp arithmetic goes through milliseconds: toMillis splits a packed timestamp into calendar
 * fields and toTimeStamp packs an instant back, so adding seconds carries over minutes, days and
 * months. No state is shared between calls; each time helper builds its own Calendar.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers. Timestamps are local wall-clock times written as yyyyMMddHHmmss longs, the form
 * in which they are stored in the database.
 */
public final class F {
	private static final String TAG = "debug";
	private static final String HMAC_ALGORITHM = "HmacSHA1";

	private F() {
	}

	/*
	 * Logging
	 */

	public static void debug(String message) {
		// String.valueOf makes a null message log as the text "null".
		Log.d(TAG, String.valueOf(message));
	}

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void debug(Throwable t) {
		// Passing the throwable puts its stack trace in the log.
		Log.d(TAG, String.valueOf(t), t);
	}

	public static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	/*
	 * Conversions; a missing or unreadable value gives the default
	 */

	public static int toInt(String s, int defaultValue) {
		// A null text throws inside the try and gives the default, as does any non-integer text: "
		// 42 " gives 42, "4.2" gives the default.
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * A call with a null literal default picks this overload, since an int cannot be null, so it
	 * can return null.
	 */
	public static Integer toInt(String s, Integer defaultValue) {
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long toLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double toDouble(String s, double defaultValue) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// null for a null text
	public static String[] toArray(String s, String separator) {
		if (s == null)
			return null;
		// Pattern.quote makes the separator literal, so "." or "|" split as plain characters;
		// split drops trailing empty items, so "a,b,," gives [a, b].
		return s.split(Pattern.quote(separator));
	}

	public static ArrayList<String> toArrayList(String[] array) {
		// Copied into a new ArrayList so the list can grow, unlike the fixed-size Arrays.asList
		// view.
		return new ArrayList<String>(Arrays.asList(array));
	}

	public static String toString(String... parts) {
		StringBuilder sb = new StringBuilder();
		// A null part is appended as the text "null".
		for (String part : parts)
			sb.append(part);
		return sb.toString();
	}

	public static String toString(String[] parts, String glue) {
		return join(Arrays.asList(parts), glue);
	}

	public static String toString(ArrayList<String> parts, String glue) {
		return join(parts, glue);
	}

	private static String join(List<String> parts, String glue) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			// Glue goes only between items, so an empty list gives an empty text.
			if (i > 0)
				sb.append(glue);
			sb.append(parts.get(i));
		}
		return sb.toString();
	}

	// both bounds included
	public static int getRandom(int min, int max) {
		// Math.random is in [0, 1), so for min 1 and max 6 the product floors to 0..5 and the
		// result is 1..6.
		return min + (int) (Math.random() * (max - min + 1));
	}

	/*
	 * Time
	 */

	public static long getYYYYMMDDHHSS() {
		return toTimeStamp(System.currentTimeMillis());
	}

	public static long getYYYYMMDDHHSS(long secondsFromNow) {
		// A negative count gives a time in the past.
		return toTimeStamp(System.currentTimeMillis() + secondsFromNow * 1000L);
	}

	public static long getYYYYMMDD() {
		// Dividing by a million drops the six hour, minute and second digits, leaving yyyyMMdd.
		return getYYYYMMDDHHSS() / 1000000L;
	}

	// seconds from the first to the second timestamp, negative when the second is earlier
	public static long getSecondsDiff(long from, long to) {
		// Going through milliseconds counts real seconds: from 23:59:59 to 00:00:01 the next day
		// gives 2, not the raw digit difference.
		return (toMillis(to) - toMillis(from)) / 1000L;
	}

	public static long reduceSeconds(long timeStamp, long seconds) {
		// A negative count moves the timestamp later.
		return toTimeStamp(toMillis(timeStamp) - seconds * 1000L);
	}

	private static long toMillis(long timeStamp) {
		Calendar c = Calendar.getInstance();
		// clear resets the milliseconds too; set below does not touch them, so without it the
		// current time's milliseconds would leak into the result.
		c.clear();
		c.set((int) (timeStamp / 10000000000L),
				(int) (timeStamp / 100000000L % 100) - 1,
				(int) (timeStamp / 1000000L % 100),
				(int) (timeStamp / 10000L % 100),
				(int) (timeStamp / 100L % 100),
				(int) (timeStamp % 100));
		return c.getTimeInMillis();
	}

	private static long toTimeStamp(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Month goes back to one-based; each lower field takes two decimal digits.
		return c.get(Calendar.YEAR) * 10000000000L
				+ (c.get(Calendar.MONTH) + 1) * 100000000L
				+ c.get(Calendar.DAY_OF_MONTH) * 1000000L
				+ c.get(Calendar.HOUR_OF_DAY) * 10000L
				+ c.get(Calendar.MINUTE) * 100L
				+ c.get(Calendar.SECOND);
	}

	/*
	 * Texts
	 */

	// h:mm:ss, or m:ss below one hour (digits and colons only, Progressbar draws each character)
	public static String timeFormat(long seconds) {
		// Negative times show as 0:00.
		seconds = Math.max(0, seconds);
		long hours = seconds / 3600;
		// 3725 seconds gives hours 1, minutes 2, secs 5, so "1:02:05"; 125 gives "2:05".
		long minutes = seconds / 60 % 60;
		long secs = seconds % 60;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		return String.format("%d:%02d", minutes, secs);
	}

	// grouped digits; shortened writes a million or more as millions with one decimal
	public static String numberFormat(long number, boolean shortened) {
		// 2345678 shortened gives "2.3M"; grouping and decimal signs follow the default locale.
		if (shortened && Math.abs(number) >= 1000000) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(1);
			return nf.format(number / 1000000.0) + "M";
		}
		return NumberFormat.getIntegerInstance().format(number);
	}

	public static boolean isValidEmailAddress(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	// RFC 2104 HMAC (SHA-1) of the data, Base64 encoded
	public static String getRFC2104HMAC(String data, String key) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(HMAC_ALGORITHM);
		// Key and data bytes use the platform default charset; Mac.getInstance or init failures
		// surface as GeneralSecurityException.
		mac.init(new SecretKeySpec(key.getBytes(), HMAC_ALGORITHM));
		byte[] rawHmac = mac.doFinal(data.getBytes());
		// NO_WRAP keeps the Base64 text on one line.
		return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
	}

	/*
	 * Bitmaps
	 */

	public static Bitmap createTransparentImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Colour 0 has every channel zero, so each pixel is fully transparent.
		bitmap.eraseColor(0);
		return bitmap;
	}

	public static Bitmap mirrorImage(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Scaling x by -1 mirrors horizontally; createBitmap moves the result back to the same
		// width and height, without filtering.
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}

	public static Bitmap toGrayscale(Bitmap bitmap) {
		// The copy is always ARGB_8888 whatever the source format, so transparency survives; zero
		// saturation turns each pixel into its gray level.
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/*
	 * Views and tasks
	 */

	public static void enableHardwareRendering(View view) {
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	public static void disableHardwareRendering(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	// runs the task on the pool, so tasks do not wait for each other
	public static void execute(AsyncTask<Void, Void, Void> task) {
		// An AsyncTask can run only once; executing the same task again throws
		// IllegalStateException.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
