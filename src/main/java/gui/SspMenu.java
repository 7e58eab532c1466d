/*
 * Slides a social menu up from the bottom, with the player's friend code in its header and options
 * that open other windows or an external page. open() builds the lazily inflated singleton, fills
 * in the friend code from the game's user key and shows it; hide() drops the singleton so the next
 * open starts fresh. The you option opens the account status when the player is logged in as an
 * Ssp player and the login form otherwise.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldarix.sslib.R;

import engine.SSActivity;

import managers.WindowManager;

import ssp.SspAccount;

public class SspMenu extends Window {

	private static SspMenu instance;
	private TextView friendcode;
	private View youButton;
	private View friendsButton;
	private View giftsButton;
	private View moreGamesButton;
	private View newsletterButton;
	private View faqButton;
	private View close;
	
	private SspMenu() {
		super(SSActivity.getLayoutResourceID("ssp_menu"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
	}

	// EXTERNALLY CALLED METHODS
	public static void open() {
		if (!SspMenu.isOpen()) {
			SspMenu.checkInstance();
			// The friend code label is rebuilt on each open from the localized text plus the
			// game's user key.
			SspMenu.instance.friendcode.setText(SSActivity.instance.getResources().getString(R.string.social_your_friendcode)+ " " + SSActivity.game.getUserKey());
			instance.show();			
		}
	}
	
	public static void close() {
		if (SspMenu.instance != null) {
			SspMenu.instance.hide();
		}
	}
	
	@Override
	public void hide(){
		super.hide();
		SspMenu.instance = null;
	}

	public static void checkInstance() {
		if (SspMenu.instance == null) {
			SspMenu.instance = new SspMenu();
			SspMenu.instance.inflate();
		}
	}

	public static boolean isOpen() {
		return SspMenu.instance != null && WindowManager.isVisible(SspMenu.class.getName());
	}

	// INSTANCE METHODS
	@Override
	public void getElements() {
		View view = getView();
		
		this.youButton = SSActivity.instance.findViewByName(view, "option_you");
		this.friendsButton = SSActivity.instance.findViewByName(view,"option_friends");
		this.giftsButton = SSActivity.instance.findViewByName(view,"option_gifts");
		this.moreGamesButton = SSActivity.instance.findViewByName(view,"option_more_games");
		this.newsletterButton = SSActivity.instance.findViewByName(view,"option_newsletter");
		this.faqButton = SSActivity.instance.findViewByName(view,"option_faq");
		this.close = SSActivity.instance.findViewByName(view,"close");
		
		this.friendcode = (TextView)SSActivity.instance.findViewByName(view, "friendcode");
	}
	
	@Override
	public void addListeners() {		
		this.close.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			// Close works without the focus check that the other options use.
			SspMenu.close();
		}});
		this.youButton.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				// A missing SspAccount instance also leads to the login branch, but
				// SspLoginCreateAccount.open() itself returns without showing anything in that
				// case.
				if(SspAccount.instance != null && SspAccount.instance.isLoggedInAsSsp()){
					SspStatus.open();
				}else{
					SspLoginCreateAccount.open();
				}
			}
		}});
		this.friendsButton.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
		}});
		this.giftsButton.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				NewSocialRedeem.open();
			}
		}});
		this.moreGamesButton.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				// Lists the other games, leaving out this app's own id.
				SparkSocGames.showAllExcept(SSActivity.getAppId());
			}
		}});
		this.newsletterButton.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				RegisterAweber.open();
			}
		}});
		this.faqButton.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				// Opens the FAQ page in an external viewer through a VIEW intent.
				SSActivity.instance.startActivity(new Intent("android.intent.action.VIEW",Uri.parse("http://www.game-studio.example/gamefaq")));
			}
		}});
	}
}
