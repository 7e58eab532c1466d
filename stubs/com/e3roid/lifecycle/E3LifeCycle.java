// Stand-in for the e3roid engine's lifecycle interface.
package com.e3roid.lifecycle;

public interface E3LifeCycle {
	void onResume();
	void onPause();
	void onDispose();
}
