package engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.e3roid.event.SceneEventListener;
import com.e3roid.event.SceneOnKeyListener;
import com.e3roid.opengl.GLHelper;
import com.e3roid.opengl.RenderSurfaceView;
import com.soldarix.isoengine.R;

import common.Alert;
import common.F;

import managers.AdManager;

import objects.MovingUnit;

/**
 * The static engine, view and load flags outlive a single activity instance, and the lifecycle
 * methods here keep them in step.
 */
public abstract class GameActivity extends SSActivity implements SceneEventListener {
	/**
	 * The engine we're using.
	 */
	public static Engine mEngine;
	public static RenderSurfaceView mSurfaceView;
	
	private static SceneOnKeyListener sceneOnKeyListener;
	/**
	 * Set once the scene is loaded. onDestroy and dispose reset it so the next resume builds a new
	 * Scene.
	 */
	private static boolean mLoaded = false;
	
	private static boolean mHasStarted = false;
	
	private SimpleThread objectsUpdateThread;
	private SimpleThread sceneUpdateThread;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLHelper.logGLError(false);
    }
	
	@Override
	public void sleep() {
		super.sleep();
		mEngine.sleep();
	}
	
	@Override
	public void wakeUp() {
		super.wakeUp();
		mEngine.wakeUp();
	}
	
	@Override
	public void startLoading() {
		super.startLoading();
		game.startUp();
		initSdks();
		mHasStarted = true;
	}
	
	/**
	 * Returns the running objects thread, or a new unstarted one when none is running; the caller
	 * must start it.
	 */
	private SimpleThread getObjectsUpdateThread() {
		if (objectsUpdateThread == null || !objectsUpdateThread.isRunning()) {
			objectsUpdateThread = new SimpleThread() {
				private Alert scoreAlert;
				
				@Override
				public void run() {
					// The first leaderboard post comes 10 s after the thread starts, then one
					// every 5 s.
					scoreAlert = Alert.setRelativeExpirationSeconds(10);
					
					// Polls every 300 ms until paused. Any exception is printed and the loop goes
					// on.
					while (!mPaused) {
						try {
							if (mHasStarted && hasFocus()) {
								if (LoadingScreenProgress.isReady()) {
									loadingComplete();
								}
								
								// Game tasks, score posting and interstitials are held back while
								// a finger is down.
								if (!mIsFingerDown) {
									game.runThreadedTask();
									
									if (scoreAlert.isExpired()) {
										scoreAlert = Alert.setRelativeExpirationSeconds(5);
										game.postScoreToGameLeaderboard();
									}
									
									AdManager.showInterstitial(AdManager.InterstitialType.INGAME);
								}
							}
							
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		
		return objectsUpdateThread;
	}
	
	private SimpleThread getSceneUpdateThread() {
		if (sceneUpdateThread == null || !sceneUpdateThread.isRunning()) {
			sceneUpdateThread = new SimpleThread() {
				@Override
				public void run() {
					// An interrupt only cuts a sleep short; the loop ends once isPaused() is true.
					while (!isPaused()) {
						try {
							// At most about 40 updates a second while focused and unfrozen, and 10
							// idle checks a second otherwise.
							if (hasFocus() && !mEngine.freeze) {
								Scene.update();
								Thread.sleep(25);
							}
							else {
								// We are idling
								Thread.sleep(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		
		return sceneUpdateThread;
	}
	
	@Override
	public void onDestroy() {
		mLoaded = false;
		super.onDestroy();
	}

	@Override
	public void resume() {
		// Read before super.resume() so the restart work runs only on a paused-to-running
		// transition.
		boolean wasPaused = isPaused();
		
		if (wasPaused) {
			if (!mLoaded) {
				Scene scene = new Scene();
				if (mEngine != null) mEngine.onLoadScene(scene);
				scene.onLoadEngine(mEngine);
				mLoaded = true;
			}
			
			// Old threads are interrupted and dropped so the getters create fresh ones.
			if (sceneUpdateThread != null) sceneUpdateThread.interrupt();
			sceneUpdateThread = null;
			if (objectsUpdateThread != null) objectsUpdateThread.interrupt();
			objectsUpdateThread = null;
			
			if (mEngine != null) mEngine.onResume();
			if (!mKeepAlive && mSurfaceView != null) mSurfaceView.onResume();
			
			getSceneUpdateThread().start();
		}
		
		super.resume();
		
		if (wasPaused) {
			// The objects thread, whose loop checks mPaused, is started only after super.resume().
			getObjectsUpdateThread().start();
		}
	}
	

	@SuppressLint("NewApi")
	@Override
	public void pause() {
		// Read before super.pause() so teardown runs once per running-to-paused transition.
		boolean wasPaused = isPaused();
		super.pause();
		
		if (!wasPaused) {
			// setPreserveEGLContextOnPause exists only from API 11.
			if (Build.VERSION.SDK_INT >= 11 && mEngine != null && mEngine.preserveGLContext() && mSurfaceView != null) {
		        mSurfaceView.setPreserveEGLContextOnPause(true);
			}

			MovingUnit.clearAllObjects();
			if (!mKeepAlive && mSurfaceView != null) mSurfaceView.onPause();
			mEngine.onPause();
			// When the engine does not preserve its GL context, pausing kills the app.
			if (mEngine != null && !mEngine.preserveGLContext()) killApp();
		}
	}
	
	@Override
	public void initContentView() {
		super.initContentView();
		
		// The static engine is built once and reused; each new view gets it as its renderer.
		if (mEngine == null) mEngine = new Engine(this, integer("BACKGROUND_WIDTH"), integer("BACKGROUND_HEIGHT"));

		mSurfaceView = (RenderSurfaceView) findViewById(R.id.glsurfaceview);
		mSurfaceView.setRenderer(mEngine);
		
		mSurfaceView.setRenderMode (GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	private void destroyGLView() {
		if (mSurfaceView != null) {
			mSurfaceView.onPause();
			// Tears down with the view's own holder, then drops the static reference.
			mSurfaceView.surfaceDestroyed(getView().getHolder());
		}
		
		mSurfaceView = null;
	}

	@Override
	protected void dispose() {
		mLoaded = false;
		
		// Teardown errors are printed so that super.dispose() still runs.
		try {
			mEngine.onDispose();
			destroyGLView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.dispose();
	}
	
	@Override
	public void killApp() {
		Scene.clear();
		destroyGLView();
		super.killApp();
	}
	
	@Override
	public void startGame() {
		Scene.update(true);
		super.startGame();
	}
	
	/**
	 * Gets the graphic view (GLSurfaceView)
	 * 
	 * @return View
	 */
	public RenderSurfaceView getView() {
		return mSurfaceView;
	}
	
	
	/**
	 * Gets the engine context
	 * 
	 * @return Engine
	 */
	public Engine getEngine() {
		return mEngine;
	}
	public int getWidth() {
		return mEngine.getWidth();
	}
	public int getHeight() {
		return mEngine.getHeight();
	}
	@Override
	public String getOpenGLDetails() {
		// Never null: returns an empty string when there is no engine or no details.
		return (mEngine == null || mEngine.getOpenGLDetails() == null) ? "" : mEngine.getOpenGLDetails();
	}
	@Override
	public Bitmap getScreenshot() {
		Bitmap bmp = F.createTransparentImage(getView().getWidth(), getView().getHeight());
		Canvas c = new Canvas(bmp);
		getView().draw(c);
		return bmp;
	}

	/**
	 * Gets the X coordinate of a touch event, corrected for the view location.
	 * 
	 * @param scene
	 * @param event
	 * @return X coordinate in the scene
	 */
	public int getTouchEventX(Scene scene, MotionEvent event) {
		return getTouchEventX(scene, event, 0);
	}
	
	/**
	 * Gets the X coordinate of a touch event, corrected for the view location.
	 * 
	 * @param scene
	 * @param event
	 * @param pointerIndex
	 * @return X coordinate in the scene
	 */
	public int getTouchEventX(Scene scene, MotionEvent event, int pointerIndex) {
		// The screen location is fetched on every call, so a moved view is accounted for.
		mSurfaceView.getLocationOnScreen(mViewLocation);
		return scene.getEventX(event, mViewLocation[0], mSurfaceView.getMeasuredWidth(), pointerIndex);
	}
	

	/**
	 * Gets the Y coordinate of a touch event, corrected for the view location.
	 * 
	 * @param scene
	 * @param event
	 * @return Y coordinate in the scene
	 */
	public int getTouchEventY(Scene scene, MotionEvent event) {
		return getTouchEventY(scene, event, 0);
	}
	
	/**
	 * Gets the Y coordinate of a touch event, corrected for the view location.
	 * 
	 * @param scene
	 * @param event
	 * @param pointerIndex
	 * @return Y coordinate in the scene
	 */
	public int getTouchEventY(Scene scene, MotionEvent event, int pointerIndex) {
		mSurfaceView.getLocationOnScreen(mViewLocation);
		return scene.getEventY(event, mViewLocation[1], mSurfaceView.getMeasuredHeight(), pointerIndex);
	}
	
	/**
	 * You can override this method by the subclass for KeyEvent.
	 * 
	 * @param scene
	 * @param keyCode
	 * @param event
	 */
	public boolean onKeyDown(Scene scene, int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * You can override this method by the subclass for KeyEvent.
	 * 
	 * @param scene
	 * @param keyCode
	 * @param event
	 */
	public boolean onKeyUp(Scene scene, int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * You can override this method by the subclass for trackball events.
	 * 
	 * @param scene
	 * @param motionEvent
	 */
	public boolean onTrackballEvent(Scene scene, MotionEvent motionEvent) {
		return super.onTrackballEvent(motionEvent);
	}
	
	/**
	 * Sets SceneOnKeyListener.
	 * If override is true, SceneOnKeyListener overrides event.
	 * 
	 * @param listener
	 * @param override
	 */
	public void setOnKeyListener(SceneOnKeyListener listener,
			boolean override) {
		mOverrideOnKeyEvent = override;
		sceneOnKeyListener = listener;
	}
	
	/*
	 * ******************************************
	 * Methods that must be executed by e3roid.
	 * ******************************************
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (sceneOnKeyListener != null) {
			boolean ret = sceneOnKeyListener.onKeyDown(getEngine().getScene(),
					keyCode, event);
			// The listener consumes key-down only when override is set and it returns true.
			if (mOverrideOnKeyEvent && ret)
				return ret;
		}
		
		return onKeyDown(getEngine().getScene(), keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (sceneOnKeyListener != null) {
			boolean ret = sceneOnKeyListener.onKeyUp(getEngine().getScene(),
					keyCode, event);
			// Unlike key-down, a true result from the listener consumes key-up whatever the
			// override flag.
			if (ret)
				return ret;
		}
		
		return onKeyUp(getEngine().getScene(), keyCode, event);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent motionEvent) {
		return onTrackballEvent(getEngine().getScene(), motionEvent);
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene scene, MotionEvent motionEvent) {
		return super.onTouchEvent(motionEvent);
	}

	
}
