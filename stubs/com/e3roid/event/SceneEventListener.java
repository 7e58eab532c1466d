// Stand-in for the e3roid engine's scene touch listener, typed on the project's engine.Scene.
package com.e3roid.event;

import android.view.MotionEvent;

import engine.Scene;

public interface SceneEventListener {
	boolean onSceneTouchEvent(Scene scene, MotionEvent motionEvent);
}
