package managers;

import engine.SSActivity;

import gui.Window;

import java.util.ArrayList;

/**
 * Keeps the windows that are shown, in the order they were shown. The last one shown is the
 * focused one; hiding it hands the focus back to the one below.
 */
public class WindowManager {

	private static final ArrayList<Window> windows = new ArrayList<Window>();

	/**
	 * Registers a window as shown and gives it the focus. A window already registered moves to the
	 * top.
	 */
	public static void add(Window window) {
		synchronized (windows) {
			windows.remove(window);
			windows.add(window);
		}
	}

	public static void remove(Window window) {
		synchronized (windows) {
			windows.remove(window);
		}
	}

	/**
	 * The window on top, or null when none is shown.
	 */
	public static Window getFocusedWindow() {
		synchronized (windows) {
			return windows.isEmpty() ? null : windows.get(windows.size() - 1);
		}
	}

	/**
	 * A window matches the name of its own class or of any class it extends.
	 */
	private static boolean is(Window window, String windowClassName) {
		for (Class<?> c = window.getClass(); c != null; c = c.getSuperclass()) {
			if (c.getName().equals(windowClassName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isVisible(String windowClassName) {
		synchronized (windows) {
			for (Window window : windows) {
				if (is(window, windowClassName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasFocus(String windowClassName) {
		Window focused = getFocusedWindow();
		return focused != null && is(focused, windowClassName);
	}

	public static boolean isAnyWindowVisible() {
		synchronized (windows) {
			return !windows.isEmpty();
		}
	}

	/**
	 * Hides every shown window, the top one first. Runs on the UI thread.
	 */
	public static void closeAll() {
		SSActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Window> shown;
				synchronized (windows) {
					shown = new ArrayList<Window>(windows);
				}
				for (int i = shown.size() - 1; i >= 0; i--) {
					shown.get(i).hide();
				}
			}
		});
	}

	/**
	 * Back button: hides the window on top.
	 */
	public static void hideFocusedWindow() {
		SSActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				Window focused = getFocusedWindow();
				if (focused != null) {
					focused.hide();
				}
			}
		});
	}

	/**
	 * Forgets every window without hiding it (after closeAll, when the resources change).
	 */
	public static void clear() {
		synchronized (windows) {
			windows.clear();
		}
	}
}
