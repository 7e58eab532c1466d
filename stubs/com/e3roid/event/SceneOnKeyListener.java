// Stand-in for the e3roid engine's scene key listener, typed on the project's engine.Scene.
package com.e3roid.event;

import android.view.KeyEvent;

import engine.Scene;

public interface SceneOnKeyListener {
	boolean onKeyDown(Scene scene, int keyCode, KeyEvent event);
	boolean onKeyUp(Scene scene, int keyCode, KeyEvent event);
}
