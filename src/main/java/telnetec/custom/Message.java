/*
 * Shows a long-lasting toast with partly colored text; Start, Start2 and Start3 only pass the
 * context down a chain that ends in the toast call.
 */
package telnetec.custom;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class Message {

	public static void Start(Context ctx) {
		Start2(ctx);
	}
	
	public static void Start2(Context ctx) {
		Start3(ctx);
	}
	
	public static void Start3(Context ctx) {
		TelnetecCustomMessage(ctx);
	}
	
	public static void TelnetecCustomMessage(Context ctx) {
		// Html.fromHtml turns the font tag into a colored span, so only the first word is tinted.
		Toast.makeText(ctx, Html.fromHtml("<font color=#19B5FE>ModSite</font>.example"),Toast.LENGTH_LONG).show();
	}
	
}
