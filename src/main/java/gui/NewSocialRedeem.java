/*
 * Shows a code-redemption window with the user's friend code, two buttons that leave the app for
 * outside pages, and a field whose code is sent to ApiManager on a background task. The static
 * open/close/isOpen methods manage one shared instance that hide() discards, so each later open
 * inflates a fresh window. A redemption sets isRedeeming and shows the loading view. The result is
 * posted back to the UI thread, where success hides the window and increments the codesRedeemed
 * count kept in game state. Two counters are static and outlive the instance: attempts in this
 * process, and redeemed codes in game state.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import managers.ApiManager;
import managers.WindowManager;

public class NewSocialRedeem extends Window
{
	// UI
	private ImageView close = null;
	private TextView friendcode = null;
	private EditText redeemCodeInput = null;
	private TextView redeemCodeButton = null;
	private ImageView googleplay = null;
	private ImageView facebook = null;
	private View loading = null;
	
	
	public static void open()
	{
		if (!NewSocialRedeem.isOpen())
		{
			// The network is checked before closeAll, so with no connection whatever window is
			// showing stays and only the error appears.
			if (MetaData.isNetworkAvailable() == false)
			{
				ErrorMessage.show(SSActivity.string("no_internet_connection"));
			}
			else
			{
		    	WindowManager.closeAll();
				NewSocialRedeem.checkInstance();
		    	
				// Each open fills the friend code, clears the input and hides the loading view
				// before the window is shown.
				instance.friendcode.setText(SSActivity.game.getUserKey()+"");
				instance.redeemCodeInput.setText("");
				instance.loading.setVisibility(View.GONE);
		    	
		    	instance.show();
			}
		}
	}
	
	/**
	 * close() reopens the menu even when no instance exists, while the buttons call plain hide(),
	 * which does not.
	 */
	public static void close()
	{
		if (instance != null)
			instance.hide();
    	SspMenu.open();
	}
	
    @Override public void hide()
    {
    	// Clearing the reference makes isOpen false and lets checkInstance build and inflate a new
    	// window next time.
    	super.hide();
    	instance = null;
    }
	
	// Singleton pattern
	private NewSocialRedeem()
	{
		super(SSActivity.getLayoutResourceID("new_social_redeem"), Window.AnimationStart.FROM_TOP, Window.AnimationEnd.TO_TOP, false);
	}
	
	private static NewSocialRedeem instance = null;
	
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new NewSocialRedeem();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null) && (WindowManager.isVisible(NewSocialRedeem.class.getName()));
	}
	
	@Override public void getElements()
	{
		View view = this.getView();
		redeemCodeInput = (EditText)SSActivity.instance.findViewByName(view, "redeem_code_input");
		redeemCodeButton = (TextView)SSActivity.instance.findViewByName(view, "redeem_code_button");
		friendcode = (TextView)SSActivity.instance.findViewByName(view, "friendcode");
		googleplay = (ImageView)SSActivity.instance.findViewByName(view, "googleplay_button");
		facebook = (ImageView)SSActivity.instance.findViewByName(view, "facebook_button");
		close = (ImageView)SSActivity.instance.findViewByName(view, "close_social");
		loading = (View)SSActivity.instance.findViewByName(view, "loading");
	}
	
	@Override public void addListeners()
	{
		googleplay.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Presses are ignored while a redemption is pending, so the window is not hidden
				// while a result is still on its way.
				if (hasFocus() && !isRedeeming)
				{
					NewSocialRedeem.this.hide();
				
					if (SSActivity.getPlatform() == SSActivity.Platform.AMAZON)
					{
						SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + SSActivity.getAppId())));
					}
					else
					{
				        SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SSActivity.getAppId())));
					}
				}
			}
		});
		
		facebook.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus() && !isRedeeming)
				{
					NewSocialRedeem.this.hide();
					SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("FACEBOOK_URL_SPARKSOC"))));
				}
			}
		});
		
		redeemCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
				{
					if (isRedeeming)
						return;
					
					// Counted before validation, so presses with an empty code or no network also
					// make hasAttemptedToRedeemACode true; presses during a pending redemption
					// return above and are not counted.
					redeemAttemptsThisSession+= 1;
					
					// Checks run in order: blank code, then missing user key, then network. The
					// request starts only when all three pass.
					if ((redeemCodeInput.getText() == null) || (redeemCodeInput.getText().toString().trim().equals("")))
					{
						ErrorMessage.show(SSActivity.string("social_empty_code"));
					}
					else if ((SSActivity.game.getUserKey() == null) || (SSActivity.game.getUserKey().trim().equals("")))
					{
						ErrorMessage.show(SSActivity.string("social_connect_to_internet_and_restart"));
					}
					else
					{
						if (MetaData.isNetworkAvailable() == false)
						{
							ErrorMessage.show(SSActivity.string("no_internet_connection"));
						}
						else
						{
							instance.loading.setVisibility(View.VISIBLE);
							isRedeeming = true;
							
							// The text is read here on the UI thread and captured as final for use
							// by the background task.
							final String codeToRedeem = redeemCodeInput.getText().toString();
							
							F.execute(new AsyncTask<Void,Void,Void>()
							{
								@Override protected Void doInBackground(Void... params)
								{
									// The activity is checked both on the worker and in the posted
									// runnable because it may finish while the request runs; in
									// either case the request is skipped or its result dropped.
									if ((SSActivity.instance==null) || (SSActivity.instance.isFinishing()))
										return null;
									
									final boolean result = ApiManager.getRedeemCodeReward(SSActivity.instance, codeToRedeem);
									SSActivity.executeOnUiThread(new Runnable()
									{
										@Override public void run()
										{
											if ((SSActivity.instance==null) || (SSActivity.instance.isFinishing()))
									        	return;
											
											// On success the window hides and the stored count
											// goes up; on failure the window stays open with the
											// typed code. Both paths end by clearing isRedeeming,
											// which re-enables the buttons.
											if (result)
											{
												// Success
												
												if ((instance != null) && (instance.loading != null))
													instance.loading.setVisibility(View.GONE);
												
												NewSocialRedeem.this.hide();
												redeemSuccess();                                            
												
                                                SSActivity.trackGameEvent("Redeem code", "SUCCES");
											}
											else
											{
												// Failed
												
												if ((instance != null) && (instance.loading != null))
													instance.loading.setVisibility(View.GONE);
												
                                                SSActivity.trackGameEvent("Redeem code", "FAILED");
											}
											
											isRedeeming = false;
										}
									});
									
									return null;
								}
							});
						}
					}
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus() && !isRedeeming)
				{
					NewSocialRedeem.close();
				}
			}
		});
	}

	/**
	 * Set while a request is pending; all four click handlers test it.
	 */
	private boolean isRedeeming = false;

	private static int redeemAttemptsThisSession = 0;
	
	public static boolean hasAttemptedToRedeemACode()
	{
		return redeemAttemptsThisSession > 0;
	}
	
	/**
	 * Reads the stored count and writes it back plus one: a stored "2" becomes 3.
	 */
	private static void redeemSuccess()
	{
		SSActivity.dcm.setGameStateProperty("codesRedeemed", codesRedeemed() + 1);
	}
	
	public static int codesRedeemed()
	{
		// A missing property reads as "0", and 0 is also passed as the fallback for a value that
		// cannot be parsed.
		return F.toInt(SSActivity.dcm.getGameStateProperty("codesRedeemed", "0"), 0);
	}

}
