/*
 * Shows a newsletter sign-up window that validates an email address, sends it with
 * ApiManager.registerAweber on a background task and reports the result through ErrorMessage. The
 * static methods keep one shared instance. hide() discards that instance and reopens SspMenu, so
 * both cancelling and a successful sign-up return to the menu. A failed request leaves the window
 * open with the address still in place.
 */
package gui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.ApiManager;
import managers.WindowManager;

public class RegisterAweber extends Window
{
	// UI
	private TextView ok = null;
	private TextView cancel = null;
	private TextView emailValue = null;
	
    public static void open()
    {
    	if (!RegisterAweber.isOpen())
    	{
        	// Any other open window is closed first, so the sign-up window is shown alone.
        	WindowManager.closeAll();
    		RegisterAweber.checkInstance();
        	
            instance.show();
    	}
    }
    
    public static void close()
    {
    	if (instance != null)
    		instance.hide();
    }
	
    @Override public void hide()
    {
    	super.hide();
    	instance = null;
    	// Reopening the menu in hide() covers every exit: the cancel button, a successful sign-up
    	// and close().
    	SspMenu.open();
    }
	
	// Singleton pattern
	private RegisterAweber()
	{
    	super(SSActivity.getLayoutResourceID("newsletter"), Window.AnimationStart.FROM_TOP, Window.AnimationEnd.TO_TOP, false);
	}
	
	private static RegisterAweber instance = null;
	
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new RegisterAweber();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null) && (WindowManager.isVisible(RegisterAweber.class.getName()));
	}
	
	@Override public void getElements()
	{
		View view = this.getView();
		ok = (TextView)SSActivity.instance.findViewByName(view, "register_ok");
		cancel = (TextView)SSActivity.instance.findViewByName(view, "register_cancel");
		emailValue = (TextView)SSActivity.instance.findViewByName(view, "register_emailaddress_value");
	}
	
	@Override public void addListeners()
	{
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
				{
					// This local ok hides the ok button field inside this listener.
					boolean ok = false;
					String email = "";
					
					// A null text becomes an empty string, which then fails validation and shows
					// the enter-address message.
					if (RegisterAweber.this.emailValue.getText() == null)
						email = "";
					else
						email = RegisterAweber.this.emailValue.getText().toString().trim();
					
					if (!F.isValidEmailAddress(email))
						ErrorMessage.show(SSActivity.string("register_enter_emailaddress"));
					else
						ok = true;
					
					if (ok)
					{
						// The request runs off the UI thread, and the result is posted back
						// because it touches views.
						final String address = email;
						F.execute(new AsyncTask<Void,Void,Void>()
						{
							@Override protected Void doInBackground(Void... params)
							{
								final boolean result = ApiManager.registerAweber(address);
								SSActivity.executeOnUiThread(new Runnable()
								{
									@Override public void run()
									{
										if (result)
										{
											RegisterAweber.this.hide();
											// The confirmation string is filled with the address
											// that was submitted.
											ErrorMessage.show(SSActivity.string("register_success_confirmation", address));
											
											SSActivity.trackGameEvent("Aweber", "Registration SUCCESS");
										}
										else
										{
											ErrorMessage.show(SSActivity.string("register_error"));
											
											SSActivity.trackGameEvent("Aweber", "Registration FAILED");
										}
									}
								});
								return null;
							}
						});
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
					hide();
			}
		});
	}
}
