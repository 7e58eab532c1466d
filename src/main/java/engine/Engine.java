package engine;

import android.opengl.GLSurfaceView;

import com.e3roid.opengl.Camera;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the game view. It owns the camera (the visible part of the scene, changed by
 * zooming), the viewport and the Scene, and hands every frame to Scene.onDraw.
 */
public class Engine implements GLSurfaceView.Renderer {
	
	public static Viewport viewport;
	
	/**
	 * While frozen, the scene is not updated
	 */
	public boolean freeze = false;
	
	private volatile Scene scene;
	private Camera camera;
	
	// Size of the whole background (the scene)
	private int sceneWidth;
	private int sceneHeight;
	
	// Size of the render surface in pixels
	private int width;
	private int height;
	
	private String openGLDetails;
	
	public Engine(GameActivity activity, int bgWidth, int bgHeight) {
		this.sceneWidth = bgWidth;
		this.sceneHeight = bgHeight;
		
		// The view fills the screen; the surface reports its real size in onSurfaceChanged
		this.width = MetaData.getScreenWidthPixels(activity);
		this.height = MetaData.getScreenHeightPixels(activity);
		
		camera = new Camera(width, height);
		
		// Every sprite needs a layer, so there is at least the default one
		Scene.setLayers(new Layer[] { new Layer("", 1.0f, true) });
	}
	
	public void onLoadScene(Scene scene) {
		this.scene = scene;
		
		// The viewport zooms through the camera of GameActivity.mEngine, so it is created once
		// this engine is in place. Its screen size maps touch pixels to scene pixels.
		if (viewport == null) {
			viewport = new Viewport(MetaData.getScreenWidthPixels(GameActivity.instance), MetaData.getScreenHeightPixels(GameActivity.instance), sceneWidth, sceneHeight);
		}
	}
	
	public Scene getScene() {
		return scene;
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public String getOpenGLDetails() {
		return openGLDetails;
	}
	
	/**
	 * The GL context is kept while paused, so textures need not be reloaded on resume
	 */
	public boolean preserveGLContext() {
		return true;
	}
	
	public void sleep() {
		freeze = true;
	}
	
	public void wakeUp() {
		freeze = false;
	}
	
	public void onResume() {
		if (scene != null) scene.onResume();
	}
	
	public void onPause() {
		if (scene != null) scene.onPause();
	}
	
	public void onDispose() {
		if (scene != null) scene.onDispose();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		String vendor = gl.glGetString(GL10.GL_VENDOR);
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		String version = gl.glGetString(GL10.GL_VERSION);
		if (vendor != null || renderer != null || version != null) {
			openGLDetails = vendor + " | " + renderer + " | " + version;
		}
		
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_FLAT);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Android bitmaps carry premultiplied alpha
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Sprites are drawn counter-clockwise; mirrored ones switch the culled face (Scene)
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glCullFace(GL10.GL_BACK);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		gl.glViewport(0, 0, width, height);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// The camera size changes with the zoom: scene pixels, origin top left, y downwards
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, camera.getWidth(), camera.getHeight(), 0, -1, 1);
		
		if (scene != null) {
			scene.onDraw(gl);
		}
	}
	
}
