// Stand-in for the e3roid engine's GLSurfaceView: drives the renderer from its own thread with a GL that draws nothing.
package com.e3roid.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * No EGL is used: the view counts as having a surface once attached to a window or resumed, and
 * while it has one, is not paused and has a renderer, a thread calls onSurfaceCreated,
 * onSurfaceChanged and then onDrawFrame about 30 times a second.
 */
public class RenderSurfaceView extends GLSurfaceView {
	private static final int FALLBACK_WIDTH = 800;
	private static final int FALLBACK_HEIGHT = 480;
	private static final long FRAME_MILLIS = 33;

	private Renderer renderer;
	private int renderMode = RENDERMODE_CONTINUOUSLY;
	private boolean hasSurface = false;
	private boolean paused = false;
	/** Whether the renderer's GL context still stands, so onSurfaceCreated is not repeated. */
	private boolean hasContext = false;
	private boolean renderRequested = true;
	private RenderThread thread;
	private final GL10 gl = createGL();

	public RenderSurfaceView(Context context) {
		super(context);
	}

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A second call just swaps the renderer here, and a thread already running keeps the old one;
	 * GLSurfaceView throws IllegalStateException when setRenderer was already called.
	 */
	@Override
	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
		update();
	}

	@Override
	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		requestRender();
	}

	@Override
	public int getRenderMode() {
		return renderMode;
	}

	@Override
	public synchronized void requestRender() {
		renderRequested = true;
		notifyAll();
	}

	@Override
	public void onResume() {
		synchronized (this) {
			paused = false;
			hasSurface = true;
		}
		update();
	}

	@Override
	public void onPause() {
		synchronized (this) {
			paused = true;
			if (!getPreserveEGLContextOnPause())
				hasContext = false;
		}
		update();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (this) {
			hasSurface = true;
		}
		update();
	}

	@Override
	protected void onDetachedFromWindow() {
		surfaceDestroyed(getHolder());
		super.onDetachedFromWindow();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			hasSurface = true;
		}
		update();
	}

	/**
	 * The holder's width and height are ignored here, unlike GLSurfaceView, which hands them on to
	 * onSurfaceChanged; the render thread reads the view's own size instead.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		requestRender();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (this) {
			hasSurface = false;
			hasContext = false;
		}
		update();
	}

	/** Starts or stops the render thread to match the state. */
	private void update() {
		RenderThread stopped = null;
		synchronized (this) {
			boolean run = renderer != null && hasSurface && !paused;
			if (run && thread == null) {
				thread = new RenderThread(renderer);
				thread.start();
			} else if (!run && thread != null) {
				stopped = thread;
				thread = null;
				stopped.running = false;
				notifyAll();
			}
		}
		if (stopped != null && stopped != Thread.currentThread()) {
			try {
				stopped.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private class RenderThread extends Thread {
		private final Renderer renderer;
		volatile boolean running = true;

		RenderThread(Renderer renderer) {
			super("RenderSurfaceView");
			this.renderer = renderer;
			setDaemon(true);
		}

		@Override
		public void run() {
			boolean created;
			synchronized (RenderSurfaceView.this) {
				created = hasContext;
				hasContext = true;
			}
			if (!created)
				renderer.onSurfaceCreated(gl, null);
			int width = 0, height = 0;
			while (running) {
				// A view not yet laid out reports 0, so this stub passes 800x480 to
				// onSurfaceChanged, where GLSurfaceView waits for a surface with a real size
				// before drawing.
				int w = getWidth() > 0 ? getWidth() : FALLBACK_WIDTH;
				int h = getHeight() > 0 ? getHeight() : FALLBACK_HEIGHT;
				if (w != width || h != height) {
					width = w;
					height = h;
					renderer.onSurfaceChanged(gl, width, height);
				}
				synchronized (RenderSurfaceView.this) {
					renderRequested = false;
				}
				renderer.onDrawFrame(gl);
				synchronized (RenderSurfaceView.this) {
					try {
						if (running)
							RenderSurfaceView.this.wait(FRAME_MILLIS);
						while (running && renderMode == RENDERMODE_WHEN_DIRTY && !renderRequested)
							RenderSurfaceView.this.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	/**
	 * A GL11 whose calls do nothing: they answer 0, false or null, and the glGen* calls hand out
	 * increasing names.
	 */
	private static GL10 createGL() {
		return (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				new InvocationHandler() {
					private final AtomicInteger nextName = new AtomicInteger(1);

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (method.getDeclaringClass() == Object.class) {
							if (name.equals("equals"))
								return proxy == args[0];
							if (name.equals("hashCode"))
								return System.identityHashCode(proxy);
							return "GL stand-in";
						}
						if (name.startsWith("glGen")) {
							int n = (Integer) args[0];
							if (args[1] instanceof int[]) {
								int[] names = (int[]) args[1];
								int offset = (Integer) args[2];
								for (int i = 0; i < n; i++)
									names[offset + i] = nextName.getAndIncrement();
							} else if (args[1] instanceof IntBuffer) {
								IntBuffer names = (IntBuffer) args[1];
								for (int i = 0; i < n; i++)
									names.put(names.position() + i, nextName.getAndIncrement());
							}
							return null;
						}
						Class<?> type = method.getReturnType();
						if (type == int.class)
							return 0;
						if (type == boolean.class)
							return false;
						return null;
					}
				});
	}
}
