/*
 * One window serves as both a login form and a registration form for an SspAccount, switching
 * between them by toggling view visibility and swapping the ok button's listener. open() and
 * showLoginForm(username) do nothing unless SspAccount.instance exists; otherwise they create the
 * lazily inflated singleton and start on the login form. The create link switches to the
 * registration form with its terms-of-service row. login() and subscribe() check the fields, show
 * a spinner and make the account call 500 ms later through a Handler. On success they also sign in
 * to SspGameLeaderboard when it exists and close all windows; on failure they show the returned
 * error text.
 */
package gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.sslib.R;

import engine.SSActivity;

import managers.WindowManager;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

public class SspLoginCreateAccount extends Window {

	private static SspLoginCreateAccount instance;

	private TextView features, tosText, title;
	private ImageView close, tosCheck;
	private View create, spinner, form, tos;
	private Button ok, cancel;
	private EditText username, password;
	
	/**
	 * Flipped by the checkbox; subscribe() refuses to create an account while it is false, and
	 * each new window starts unaccepted because hide() discards the instance.
	 */
	private boolean tosAccepted = false;
	
	private SspLoginCreateAccount() {
		super(SSActivity.getLayoutResourceID("ssp_login_create_account"), true);
	}

	public static void open() {
		if (!SspLoginCreateAccount.isOpen() && SspAccount.instance != null) {
			SspLoginCreateAccount.checkInstance();
			SspLoginCreateAccount.instance.showLoginForm();
			SspLoginCreateAccount.instance.show();
		}
	}
	
	public static void showLoginForm(String username) {
		if (!SspLoginCreateAccount.isOpen() && SspAccount.instance != null) {
			SspLoginCreateAccount.checkInstance();
			SspLoginCreateAccount.instance.showLoginForm();
			// A null username leaves the field as it was inflated.
			if(username!=null){
				SspLoginCreateAccount.instance.username.setText(username);
			}
			SspLoginCreateAccount.instance.addListeners();
			SspLoginCreateAccount.instance.show();
		}
	}

	public static void close() {
		if (SspLoginCreateAccount.instance != null) {
			SspLoginCreateAccount.instance.hide();
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Clearing the singleton makes the next open() build and inflate a fresh window, which
		// resets the fields and tosAccepted.
		SspLoginCreateAccount.instance = null;
	}

	@SuppressLint("DefaultLocale")
	private void login(){
		if(SspAccount.instance != null){
			final String name = this.username.getText().toString();
			final String pwd = this.password.getText().toString();
			
			// Blank or whitespace-only input is rejected here, and the trimmed values are what get
			// sent.
			if (name != null && !name.trim().equals("")){
				if (pwd != null && !pwd.trim().equals("")){
					this.spinner.setVisibility(View.VISIBLE);
					
					// The account call runs 500 ms later on this Handler's thread; its result is
					// null on success and an error message otherwise.
					new Handler().postDelayed(new Runnable(){public void run() {
						String error = SspAccount.instance.loginWithUsernameAndPassword(name.trim(), pwd.trim());
						spinner.setVisibility(View.GONE);
						if(error == null){
							// The leaderboard login follows only a successful account login and is
							// skipped when no leaderboard instance exists.
							if(SspGameLeaderboard.instance!=null){
								SspGameLeaderboard.instance.loginWithUsernameAndPassword(name.trim(), pwd.trim());
							}
							
							WindowManager.closeAll();
							// The success text is formatted with the username that SspAccount
							// reports after login, not with the typed value.
							ErrorMessage.show(SSActivity.instance.getResources().getString(R.string.SSP_LOGIN_SUCCESS,SspAccount.instance.getUsername()));
						}else{
							ErrorMessage.show(error);
						}
					}}, 500);
				}else{
					//Error message - Please insert a valid password
					ErrorMessage.show(this.getView().getContext().getString(R.string.SSP_PASSWORD_EMPTY));
				}				
			}else{
				//Error message - Please insert a valid username
				ErrorMessage.show(this.getView().getContext().getString(R.string.SSP_USERNAME_EMPTY));				
			}
		}		
	}
		
	private void subscribe(){
		if(SspAccount.instance != null){
			final String name = this.username.getText().toString();
			final String pwd = this.password.getText().toString();
			
			// Checks run in the order empty name, empty password, name length, password length,
			// terms accepted, and only the first failure is shown; e.g. name "ab" with an empty
			// password reports the empty password, not the short name.
			if (name != null && !name.trim().equals("")){
				if (pwd != null && !pwd.trim().equals("")){
					
					// CHECK LENGTH
					if(name == null || name.trim().length() < 3 || name.trim().length() > 25){
						// Error message: Please insert a name between 3 and 25 characters
						ErrorMessage.show(this.getView().getContext().getString(R.string.SSP_NAME_LENGTH_ERROR));						
					}else if(pwd == null || pwd.trim().length() < 5 || pwd.trim().length() > 25){
						// Error message: Please insert a password between 5 and 25 characters
						ErrorMessage.show(this.getView().getContext().getString(R.string.SSP_PASSWORD_LENGTH_ERROR));						
					}else if(!this.tosAccepted){
						// Error message: To create an account, you must accept the Terms of Service
						ErrorMessage.show(this.getView().getContext().getString(R.string.SSP_TOS_ACCEPT));						
					}else{							
						// Reached only with a trimmed name of 3 to 25 characters, a trimmed
						// password of 5 to 25, and the terms accepted; e.g. " abc " passes as a
						// 3-character name.
						this.spinner.setVisibility(View.VISIBLE);
						
						new Handler().postDelayed(new Runnable(){public void run() {
							String error = SspAccount.instance.createUsername(name.trim(), pwd.trim());
							spinner.setVisibility(View.GONE);
							
							if(error == null){
								// Unlike login(), the leaderboard sign-in comes after closing the
								// windows and showing the message, and it uses loginAsSspPlayer
								// with the new credentials.
								WindowManager.closeAll();
								ErrorMessage.show(SSActivity.instance.getResources().getString(R.string.SSP_ACCOUNT_CREATED));
								
								if(SspGameLeaderboard.instance!=null){
									SspGameLeaderboard.instance.loginAsSspPlayer(name.trim(), pwd.trim());
								}
							}else{
								ErrorMessage.show(error);
							}
						}}, 500);
					}							
				}else{
					//Please insert a valid password
					ErrorMessage.show(this.getView().getContext().getString(R.string.SSP_PASSWORD_EMPTY));
				}				
			}else{
				//Please insert a valid username
				ErrorMessage.show(this.getView().getContext().getString(R.string.SSP_USERNAME_EMPTY));
			}
		}		
	}

	public static void checkInstance() {		
		if (SspLoginCreateAccount.instance == null) {
			SspLoginCreateAccount.instance = new SspLoginCreateAccount();
			SspLoginCreateAccount.instance.inflate();
		}		
	}

	public static boolean isOpen() {
		return SspLoginCreateAccount.instance != null
				&& WindowManager.isVisible(SspLoginCreateAccount.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		
		// Views are found by name through SSActivity; create is the link to the registration form,
		// form holds the credentials, and tos is the terms row shown only when registering.
		this.create = SSActivity.instance.findViewByName(view, "create");
		this.ok = (Button)SSActivity.instance.findViewByName(view, "ok");
		this.cancel = (Button)SSActivity.instance.findViewByName(view, "cancel");
		this.close = (ImageView) SSActivity.instance.findViewByName(view, "close");
		
		this.username = (EditText)SSActivity.instance.findViewByName(view, "username_value");
		this.password = (EditText)SSActivity.instance.findViewByName(view, "password_value");
		
		this.title = (TextView)SSActivity.instance.findViewByName(view, "title");
		this.features = (TextView)SSActivity.instance.findViewByName(view, "features");
		this.tosText = (TextView)SSActivity.instance.findViewByName(view, "tos_text");
		this.tosCheck = (ImageView)SSActivity.instance.findViewByName(view, "tos_checkbox");
		
		this.spinner = SSActivity.instance.findViewByName(view, "spinner");
		this.form = SSActivity.instance.findViewByName(view, "content");
		this.tos = SSActivity.instance.findViewByName(view, "tos");
	}

	/**
	 * Reverses showRegisterForm(): shows the create link and the feature text, hides the terms row
	 * and points ok at login().
	 */
	private void showLoginForm(){
		this.create.setVisibility(View.VISIBLE);
		this.features.setVisibility(View.VISIBLE);
		this.form.setVisibility(View.VISIBLE);
		this.tos.setVisibility(View.GONE);
		
		title.setText(SSActivity.instance.getResources().getString(R.string.sparksoc_login_title));
		ok.setText(SSActivity.instance.getResources().getString(R.string.sparksoc_login));
		// A new click listener replaces the previous one, so ok always runs the action of the form
		// shown last.
		ok.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				login();
			}			
		}});
	}
	
	private void showRegisterForm(){
		this.create.setVisibility(View.GONE);
		this.features.setVisibility(View.GONE);		
		this.form.setVisibility(View.VISIBLE);
		this.tos.setVisibility(View.VISIBLE);
		
		title.setText(SSActivity.instance.getResources().getString(R.string.sparksoc_register_title));
		ok.setText(SSActivity.instance.getResources().getString(R.string.sparksoc_create));
		// The terms text opens the address from the string resources in an external viewer via
		// ACTION_VIEW.
		tosText.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				String tosUrl = SSActivity.instance.getResources().getString(R.string.SSP_TOS_URL);
				SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tosUrl)));	
			}			
		}});
		ok.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				subscribe();
			}			
		}});
	}

	@Override
	public void addListeners() {
		
		this.tosCheck.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				// Each focused tap flips the flag and swaps the checkbox image to match.
				tosAccepted = !tosAccepted;
				tosCheck.setImageResource(tosAccepted ?  R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
			}
		}});		
		
		this.create.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				showRegisterForm();
			}			
		}});
		
		this.close.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				hide();
			}			
		}});
		
		this.cancel.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {			
			if(hasFocus()){
				hide();
			}			
		}});
	}
}
