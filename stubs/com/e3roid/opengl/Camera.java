// Stand-in for the e3roid engine's camera: the visible size of the scene.
package com.e3roid.opengl;

public class Camera {
	private int width;
	private int height;

	public Camera(int width, int height) {
		setView(width, height);
	}

	/** Changes the visible size; a larger view shows more of the scene (zooms out). */
	public void setView(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
