// Stand-in for the e3roid engine's OpenGL ES 1.1 helper calls.
package com.e3roid.opengl;

import android.util.Log;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLHelper {
	private static boolean logGLError = true;

	/** Whether checkError logs the errors it finds (it throws on them either way). */
	public static void logGLError(boolean enable) {
		logGLError = enable;
	}

	public static void checkError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			String message = "GLError 0x" + Integer.toHexString(error);
			if (logGLError)
				Log.e("E3roid", message);
			throw new RuntimeException(message);
		}
	}

	public static void switchToModelViewMatrix(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** Binds the vertex buffer object; 0 unbinds. */
	public static void bindBuffer(GL11 gl, int bufferId) {
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
	}

	/** Binds the element (index) buffer object; 0 unbinds. */
	public static void bindElementBuffer(GL11 gl, int bufferId) {
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferId);
	}

	/** Vertices of the bound buffer: 3 floats each, from offset 0. */
	public static void vertexZeroPointer(GL11 gl) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
	}

	/** Texture coordinates of the bound buffer: 2 floats each, from offset 0. */
	public static void texCoordZeroPointer(GL11 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
	}

	/** Uploads the buffer into the bound vertex buffer object; size is in bytes. */
	public static void bufferFloatData(GL11 gl, int size, FastFloatBuffer buffer, int usage) {
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, size, buffer.getFloatBuffer(), usage);
	}

	/** Uploads count shorts into the bound element buffer object. */
	public static void bufferElementShortData(GL11 gl, int count, ShortBuffer buffer, int usage) {
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, count * 2, buffer, usage);
	}

	public static void deleteBuffer(GL11 gl, int bufferId) {
		gl.glDeleteBuffers(1, new int[] { bufferId }, 0);
	}

	public static void deleteElementBuffer(GL11 gl, int bufferId) {
		gl.glDeleteBuffers(1, new int[] { bufferId }, 0);
	}
}
