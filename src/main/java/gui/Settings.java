/*
 * Provides the settings window. It shows the game version and the current music, sound-effect,
 * push-notification and language states, and lets the player toggle each one, pick a language,
 * read the terms and privacy pages, log out or start a new game. open fills the language row and
 * shows the single static instance; getElements binds the views and sets labels from the current
 * state, and addListeners wires the buttons. Logout and new game both go through a confirmation
 * Dialog whose OK handler closes every window before acting.
 */
package gui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.sslib.R;

import engine.SSActivity;

import java.util.Locale;

import managers.SoundManager;
import managers.WindowManager;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

public class Settings extends Window {

	private static Settings instance;

	private TextView newgame;
	private TextView toggle_music;
	private TextView toggle_sfx;
	private TextView languages;
	private TextView toggle_push;
	private TextView logout;
	private TextView terms_of_service;
	private TextView privacy_policy;
	private ImageView language_image;
	private TextView language_text;
	private View close;

	private Settings() {
		super(SSActivity.getLayoutResourceID("settings"), AnimationStart.FROM_RIGHT, AnimationEnd.TO_RIGHT, false);
	}

	public static void open() {
		if (!isOpen()) {
			checkInstance();
			// The window is built before its language views are set. The active locale code names
			// both the shown language and the flag drawable; for example, "de" gives the drawable
			// "lang_de" and the language's name in the device's default locale.
			final String language 	= SSActivity.instance.getActiveLocale();
			final String languageUC = language.toLowerCase();
			final Locale locale 	= new Locale(language);
			instance.language_text.setText(locale.getDisplayLanguage());
			instance.language_image.setImageResource(SSActivity.getDrawableResourceID("lang_" + languageUC));
			instance.show();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new Settings();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Settings.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		TextView version = (TextView) SSActivity.instance.findViewByName(view, "settings_version");
		newgame = (TextView) SSActivity.instance.findViewByName(view, "button_newgame");
		toggle_music = (TextView) SSActivity.instance.findViewByName(view, "button_music");
		toggle_sfx = (TextView) SSActivity.instance.findViewByName(view, "button_sfx");
		languages = (TextView) SSActivity.instance.findViewByName(view, "button_language");
		language_image = (ImageView) SSActivity.instance.findViewByName(view, "button_language_image");
		language_text = (TextView) SSActivity.instance.findViewByName(view, "button_language_text");
		toggle_push = (TextView) SSActivity.instance.findViewByName(view, "button_pushnotifications");
		logout = (TextView) SSActivity.instance.findViewByName(view, "button_logout_ssp");
		terms_of_service = (TextView) SSActivity.instance.findViewByName(view, "terms_of_service");
		privacy_policy = (TextView) SSActivity.instance.findViewByName(view, "privacy_policy");
		close = (View) SSActivity.instance.findViewByName(view, "close");
		
		// Terms, privacy and logout views are null-checked because a layout may lack them, while
		// the other views are used without a check. OR-ing the flag keeps the existing paint flags
		// and adds the underline.
		if (terms_of_service != null)
			terms_of_service.setPaintFlags(terms_of_service.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if (privacy_policy != null)
			privacy_policy.setPaintFlags(privacy_policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		version.setText(SSActivity.string("game_version", SSActivity.getVersion()));

		// Each toggle label is set from the current state when the views are bound.
		if (SoundManager.isMusicOn()) {
			toggle_music.setText(SSActivity.string("option_music_on"));
		} else {
			toggle_music.setText(SSActivity.string("option_music_off"));
		}

		if (SoundManager.isSfxOn()) {
			toggle_sfx.setText(SSActivity.string("option_sfx_on"));
		} else {
			toggle_sfx.setText(SSActivity.string("option_sfx_off"));
		}
		
		if (SSActivity.pushNotificationsEnabled()) {
			toggle_push.setText(SSActivity.string("option_push_notifications_on"));
		} else {
			toggle_push.setText(SSActivity.string("option_push_notifications_off"));
		}
	
		if (logout != null) {
			// Only display logout if a user is authorized
			if (SspAccount.instance != null && SspAccount.instance.isLoggedIn())
				logout.setVisibility(View.VISIBLE);
			else
				logout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void addListeners() {

		if (terms_of_service != null) {
			terms_of_service.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			   		// Opens the URL from the library's string resources with ACTION_VIEW, leaving
			   		// it to whichever app handles the link.
			   		String url = SSActivity.instance.getResources().getString(R.string.SSP_TOS_URL);
			   		SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		
		if (privacy_policy != null) {
			privacy_policy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			   		String url = SSActivity.instance.getResources().getString(R.string.SSP_PP_URL);
			   		SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}

		if (logout != null) {
			logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every handler except the terms and privacy links acts only while hasFocus is
					// true.
					if (hasFocus()) {
						Dialog.setTitle(SSActivity.instance.getString(R.string.settings_logout_confirm));
						// On confirm, logs out of the account and the leaderboard, each only if
						// present, then closes all windows, this one included.
						Dialog.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (SspAccount.instance != null)
									SspAccount.instance.logout();
								if (SspGameLeaderboard.instance != null)
									SspGameLeaderboard.instance.logout();
								WindowManager.closeAll();
							}
						});
						Dialog.open();
					}
				}
			});
		}

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});

		newgame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {

					Dialog.setTitle(SSActivity.string("option_start_new_game_confirm"));
					// All windows are closed before the new game starts, so none is left over the
					// fresh game.
					Dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowManager.closeAll();
							SSActivity.instance.newGame();
						}
					});
					Dialog.open();					

				}
			}
		});	

		toggle_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {

					// The label is read back from SoundManager after toggling rather than flipped
					// locally, so it mirrors the state SoundManager reports.
					SoundManager.toggleMusic();

					if (SoundManager.isMusicOn()) {
						toggle_music.setText(SSActivity.string("option_music_on"));
					} else {
						toggle_music.setText(SSActivity.string("option_music_off"));
					}

				}
			}
		});

		toggle_sfx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {

					SoundManager.toggleSfx();

					if (SoundManager.isSfxOn()) {
						toggle_sfx.setText(SSActivity.string("option_sfx_on"));
					} else {
						toggle_sfx.setText(SSActivity.string("option_sfx_off"));
					}

				}
			}
		});

		toggle_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {

					// Same read-back pattern as the sound toggles, using the activity's
					// push-notification state.
					SSActivity.togglePushNotifications();

					if (SSActivity.pushNotificationsEnabled()) {
						toggle_push.setText(SSActivity.string("option_push_notifications_on"));
					} else {
						toggle_push.setText(SSActivity.string("option_push_notifications_off"));
					}

				}
			}
		});

		languages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// Hands the language choice to LanguageSelector; the language row in this
					// window is refreshed only by open.
					LanguageSelector.open();
				}
			}
		});

	}
}
