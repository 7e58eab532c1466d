// Stand-in for the e3roid engine's float buffer that is uploaded as a GL vertex buffer object.
package com.e3roid.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FastFloatBuffer {
	private final ByteBuffer bytes;
	private final FloatBuffer floats;
	private int bufferID = 0;
	private boolean loaded = false;

	private FastFloatBuffer(int floatCount) {
		bytes = ByteBuffer.allocateDirect(floatCount * 4).order(ByteOrder.nativeOrder());
		floats = bytes.asFloatBuffer();
	}

	public static FastFloatBuffer createBuffer(float[] values) {
		FastFloatBuffer buffer = new FastFloatBuffer(values.length);
		buffer.floats.put(values);
		buffer.floats.flip();
		return buffer;
	}

	/** Size of the data in bytes, as glBufferData takes it. */
	public int capacity() {
		return bytes.capacity();
	}

	public void clear() {
		floats.clear();
		bytes.clear();
	}

	FloatBuffer getFloatBuffer() {
		return floats;
	}

	public int getBufferID() {
		return bufferID;
	}

	public void setBufferID(int bufferID) {
		this.bufferID = bufferID;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
