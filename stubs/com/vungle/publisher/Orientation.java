// Stand-in for the Vungle ad orientation.
package com.vungle.publisher;

public enum Orientation {
	autoRotate, matchVideo
}
