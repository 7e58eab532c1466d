/*
 * Plays background music and short sound effects through Android MediaPlayer, using static
 * synchronized methods that share one music player, a list of live effect players and a pause
 * flag. pause releases the music and blocks all playback until resume, which rebuilds the music
 * through playMusic. The music and effect switches are stored as the game-state properties "music"
 * and "sfx", and any value other than "off" (ignoring case) counts as on, including no value. Each
 * effect gets its own MediaPlayer, and each playSfx call also releases the players of effects
 * started more than 10 seconds earlier.
 */
package managers;

import android.media.MediaPlayer;

import common.F;
import common.Timer;

import engine.SSActivity;

import java.util.ArrayList;

public class SoundManager {

	/**
	 * The one looping music player; null before playMusic creates it and after pause or
	 * turnMusicOff releases it.
	 */
	private static MediaPlayer music;
	/**
	 * Resource ID of the most recently started effect, paired with timer to stop the same effect
	 * from repeating within 100 ms.
	 */
	private static int lastId = 0;
	private static boolean isPaused = false;
	/**
	 * Effects started but not yet cleaned up; the cleanup pass in playSfx releases and removes
	 * them once they expire.
	 */
	private static ArrayList<SFX> playing = new ArrayList<SFX>();
	private static Timer timer = new Timer();

	public synchronized static void pause() {
		isPaused = true;

		// Stop and release background music
		if (music != null) {
			music.release();
			music = null;
		}
	}

	public synchronized static void resume() {
		isPaused = false;
		SoundManager.playMusic();
	}

	public synchronized static void playSfx(String soundName) {
		SoundManager.playSfx(SSActivity.getRawResourceID(soundName));
	}

	public synchronized static void playSfx(int soundId) {
		if (!isPaused) {
			if (isSfxOn()) {
				// Avoid playing the same sfx too closely together
				if (soundId != lastId || timer.getProgressMillis() > 100) {
					try {
						SoundManager sm = new SoundManager();
						// SFX is an inner class, so it needs an enclosing SoundManager instance; a
						// throwaway one is made for that.
						SFX s = sm.new SFX(soundId);
						if (s != null) {
							s.start();
							SoundManager.playing.add(s);
							SoundManager.lastId = soundId;
							SoundManager.timer.start();
						}
					} catch (IllegalStateException e) {
						F.debug(e);
					}
				}
			}

			// Clean up
			for (int i = 0; i < SoundManager.playing.size(); i++) {
				SFX s = SoundManager.playing.get(i);
				if (s != null && s.hasExpired()) {
					if (s.player != null) s.player.release();
					SoundManager.playing.remove(s);
				}
			}
		}
	}

	public synchronized static void playMusic() {
		if (!isPaused) {
			if (music == null) {
				if (SSActivity.instance != null) {
					try {
						// Any failure here leaves music null, so the start below is skipped.
						music = MediaPlayer.create(SSActivity.instance,
								SSActivity.getRawResourceID("music"));
						if (music != null) {
							music.setLooping(true);
							music.setVolume(0.15f, 0.15f);
						}
					}
					catch (Exception e) {

					}
				}
			}

			// The player is created even when music is off, but it is started only when the
			// setting allows.
			if (SoundManager.isMusicOn() && music != null) {
				music.start();
			}
		}
	}

	public synchronized static void toggleMusic() {
		if (SoundManager.isMusicOn()) SoundManager.turnMusicOff();
		else SoundManager.turnMusicOn();
	}

	public synchronized static void toggleSfx() {
		if (SoundManager.isSfxOn()) SoundManager.turnSfxOff();
		else SoundManager.turnSfxOn();
	}

	public synchronized static boolean isMusicOn() {
		String current = SSActivity.dcm.getGameStateProperty("music");
		return current == null || !current.equalsIgnoreCase("off");
	}

	public synchronized static boolean isSfxOn() {
		String current = SSActivity.dcm.getGameStateProperty("sfx");
		return current == null || !current.equalsIgnoreCase("off");
	}

	public synchronized static void turnMusicOn() {
		SSActivity.dcm.setGameStateProperty("music", "on");
		// playMusic checks isPaused, so turning music on while paused only records the setting.
		SoundManager.playMusic();
	}

	public synchronized static void turnMusicOff() {
		// Stop and release background music
		if (SoundManager.music != null) {
			// The player is released rather than paused, so the next playMusic builds a new one
			// and the track starts from the beginning.
			SoundManager.music.release();
			SoundManager.music = null;
		}
		SSActivity.dcm.setGameStateProperty("music", "off");
	}

	public synchronized static void turnSfxOn() {
		SSActivity.dcm.setGameStateProperty("sfx", "on");
	}

	public synchronized static void turnSfxOff() {
		SSActivity.dcm.setGameStateProperty("sfx", "off");
	}

	public class SFX {

		private MediaPlayer player;
		private Timer timer;

		/**
		 * If creation fails, player stays null; start then only starts the timer, so expiry still
		 * works.
		 */
		public SFX(int resourceId) {
			try {
				this.player = MediaPlayer.create(SSActivity.instance,
						resourceId);
				if (this.player != null) {
					this.player.setLooping(false);
					this.player.setVolume(0.3f, 0.3f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void start() {
			if (this.player != null) this.player.start();
			this.timer = new Timer();
			this.timer.start();
		}

		/**
		 * Expiry is a fixed 10 seconds, whatever the clip length; start must run first because it
		 * creates the timer.
		 */
		public boolean hasExpired() {
			return this.timer.getProgressSeconds() > 10;
		}
	}
}
