// Stand-in for Google Mobile Ads' banner view (never shows an ad).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
