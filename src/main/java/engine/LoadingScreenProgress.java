/*
 * Tracks loading progress by blending object-painting progress, weighted 90 percent, with elapsed
 * time since startProgress, weighted 10 percent, and shows the result as a percentage on the
 * loading screen. update re-runs showProgress every 200 ms until the percentage reaches 100. Then
 * loadingComplete is called on the UI thread.
 */
package engine;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.soldarix.sslib.R;

public class LoadingScreenProgress {
	/**
	 * Progress values are kept in the range 0 to 10000.
	 */
	public final static int MAX_PROGRESS = 10000;

	public final static int MIN_DURATION_MILLIS = 1000;
	
	private static long startTime = 0;
	private static int progressPaintingObjects;
	private static int progressTotal;
	private static TextView progresscounter;
	private static boolean isReady = false;
	
	
	public static void startProgress() {
		startTime = System.currentTimeMillis();
	}
	
	public static boolean isReady() {
		return isReady;
	}
	
	public static void setPaintingProgress(int progress) {
		progressPaintingObjects = Math.max(0, Math.min(MAX_PROGRESS, progress));
	}
	
	public static void showProgress() {
		int progressPercentage;
		// Elapsed time counts as 0 until startProgress has been called.
		int timerPassedMillis = (int) (startTime <= 0 ? 0 : (System.currentTimeMillis() - startTime));
		// Elapsed time is scaled so that MIN_DURATION_MILLIS gives full progress, e.g. 500 ms
		// gives 5000.
		int timerprogress = timerPassedMillis <= 0 ? 0 : Math.max(0, Math.min(MAX_PROGRESS, (timerPassedMillis * MAX_PROGRESS / MIN_DURATION_MILLIS)));
		
		// With painting finished and 500 ms passed, the total is (10000*90 + 5000*10)/100 = 9500,
		// shown as 95%.
		progressTotal = (progressPaintingObjects * 90 + timerprogress * 10) / 100;
		
		if (progresscounter == null) progresscounter = (TextView) SSActivity.mLoadingScreen.findViewById(R.id.progress_counter);
		
		// After 20 seconds the counter jumps to 100% whatever painting has reached.
		progressPercentage = timerPassedMillis >= (MIN_DURATION_MILLIS * 20) ? 100 : (int) Math.ceil(progressTotal * 100 / MAX_PROGRESS);
		
		isReady = progressPercentage >= 100;
		
		// The TextView and loadingComplete are touched only from the UI thread.
		SSActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progresscounter != null) progresscounter.setText(progressPercentage + "%");
				if (isReady) SSActivity.loadingComplete();
			}
		});
	}
	
	/**
	 * Loading is done: the progress counter makes way for the play button, and a tap on it hides
	 * the loading screen and starts the game. Runs on the UI thread (SSActivity.loadingComplete).
	 */
	public static void hide() {
		// Runs only once, because playButtonIsShown is set before the button is shown.
		if (SSActivity.playButtonIsShown) return;
		SSActivity.playButtonIsShown = true;
		
		if (progresscounter != null) progresscounter.setVisibility(View.GONE);
		
		View play = SSActivity.mLoadingScreen.findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SSActivity.mLoadingScreen.setVisibility(View.GONE);
				SSActivity.instance.startGame();
			}
		});
		
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		play.setVisibility(View.VISIBLE);
		play.startAnimation(fadeIn);
	}
	
	public static void update() {
		showProgress();
		
		if (!isReady) {
			// The Handler is bound to the calling thread's Looper, so update must be called on a
			// thread that has one; it keeps re-scheduling itself until isReady is true.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					update();
				}}, 200);
		}
	}

}
