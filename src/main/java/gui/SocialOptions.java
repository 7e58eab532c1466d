/*
 * Singleton window for redeeming a code, showing the player's friend code and linking to Facebook
 * and Twitter pages. open refuses to build the window without a network and resets the input and
 * loading indicator before showing it. A redeem click validates on the UI thread, then an
 * AsyncTask calls ApiManager in the background and posts the result back to the UI thread. While
 * that runs, the isRedeeming flag blocks redeem, close and the social buttons. Static counters
 * keep the attempts made this session and the persisted number of codes redeemed.
 */
package gui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import managers.ApiManager;
import managers.WindowManager;

public class SocialOptions extends Window {

    private static SocialOptions instance;
    /**
     * Counts every redeem click that passes the focus and in-progress check, including ones then
     * rejected by validation. It is static, so it survives the window being closed and reopened.
     */
    private static int redeemAttemptsThisSession = 0;

    private ImageView close;

    private EditText redeemCodeInput;
    private TextView redeemCodeButton;
    private TextView facebook;
    private TextView twitter;
    private TextView friendCodeValue;
    private View loading;
    private View facebookTwitterButtons;
    /**
     * Per-window flag set when a request starts and cleared in the UI-thread callback. A freshly
     * built window starts false.
     */
    private boolean isRedeeming = false;

    private SocialOptions() {
        super(SSActivity.getLayoutResourceID("social"), Window.AnimationStart.FROM_BOTTOM, Window.AnimationEnd.TO_BOTTOM, false);
    }

    /**
     * Without a network an error message is shown in place of the window.
     */
    public static void open() {
        if (!isOpen()) {
            if (!MetaData.isNetworkAvailable()) {
                ErrorMessage.show(SSActivity.string("no_internet_connection"));
            }
            else {
                // Create an instance
                SocialOptions.checkInstance();
                instance.redeemCodeInput.setText("");
                // The friend code is the user key, or empty text when there is none.
                instance.friendCodeValue.setText(SSActivity.game.getUserKey() == null ? "" : SSActivity.game.getUserKey());
                instance.friendCodeValue.setTypeface(Typeface.DEFAULT_BOLD);
                
                // The social buttons container is hidden only when it exists in the layout and
                // those features are disabled.
                if (instance.facebookTwitterButtons != null && SSActivity.disableSparkSocFeatures()) {
                	instance.facebookTwitterButtons.setVisibility(View.GONE);
                }
                
                // The loading indicator starts hidden; it becomes visible only once a redeem
                // request begins.
                instance.loading.setVisibility(View.GONE);

                instance.show();
            }
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    /**
     * Clearing the static instance makes the next open build and inflate a new window.
     */
    @Override
    public void hide() {
        super.hide();

        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new SocialOptions();
            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SocialOptions.class.getName()));
    }

    @Override
    public void getElements() {
        View view = getView();

        // Grab all the elements using the view we just inflated
        redeemCodeInput = (EditText) SSActivity.instance.findViewByName(view, "redeem_code_input");
        friendCodeValue = (TextView) SSActivity.instance.findViewByName(view, "your_friend_code_value");
        redeemCodeButton = (TextView) SSActivity.instance.findViewByName(view, "redeem_code_button");
        facebook = (TextView) SSActivity.instance.findViewByName(view, "button_facebook");
        twitter = (TextView) SSActivity.instance.findViewByName(view, "button_twitter");
        close = (ImageView) SSActivity.instance.findViewByName(view, "close_social");
        facebookTwitterButtons = SSActivity.instance.findViewByName(view, "facebook_twitter_buttons");
        loading = SSActivity.instance.findViewByName(view, "loading");
    }

    @Override
    public void addListeners() {
        redeemCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus() && !isRedeeming) {
                    // The attempt is counted before validation, so an empty code still counts.
                    redeemAttemptsThisSession++;

                    // Checks run in order: empty or blank code, then a missing or blank user key,
                    // then the network. Only the first failure is reported.
                    if (redeemCodeInput.getText() == null || redeemCodeInput.getText().toString().trim().equals("")) {
                        ErrorMessage.show(SSActivity.string("social_empty_code"));
                    }
                    else if (SSActivity.game.getUserKey() == null || SSActivity.game.getUserKey().trim().equals("")) {
                        ErrorMessage.show(SSActivity.string("social_connect_to_internet_and_restart"));
                    } else if (!MetaData.isNetworkAvailable()) {
                        ErrorMessage.show(SSActivity.string("no_internet_connection"));
                    } else {
                        instance.loading.setVisibility(View.VISIBLE);
                        isRedeeming = true;
                        // Read on the UI thread into a final local so the background task can use
                        // it; it is not trimmed.
                        final String codeToRedeem = redeemCodeInput.getText().toString();
                        F.execute(new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... args) {
                                // The request is made only while the activity exists and is not
                                // finishing.
                                if (SSActivity.instance != null && !SSActivity.instance.isFinishing()) {
                                    final boolean result = ApiManager.getRedeemCodeReward(SSActivity.instance, codeToRedeem);
                                    // The outcome touches views, so it is handled back on the UI
                                    // thread.
                                    SSActivity.executeOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SSActivity.instance != null && !SSActivity.instance.isFinishing()) {
                                                if (result) {
                                                    // The window may have been closed and its instance
                                                    // cleared while the request ran, hence the null
                                                    // checks.
                                                    if (instance != null && instance.loading != null) {
                                                        instance.loading.setVisibility(View.GONE);
                                                    }
                                                    // The window is hidden before the redeemed count is
                                                    // raised and the success event tracked.
                                                    hide();
                                                    redeemSuccess();
                                                    SSActivity.trackGameEvent("Redeem code", "SUCCES");
                                                } else {
                                                    if (instance != null && instance.loading != null) {
                                                        instance.loading.setVisibility(View.GONE);
                                                    }
                                                    SSActivity.trackGameEvent("Redeem code", "FAILED");
                                                }

                                                // Reached on both success and failure, re-enabling
                                                // the buttons.
                                                isRedeeming = false;
                                            }
                                        }
                                    });
                                }
                                return null;
                            }
                        });
                    }
                }
            }
        });

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus() && !isRedeeming) {
                    hide();
                }
            }
        });

        facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus() && !isRedeeming) {
                    hide();
                    // The window closes first, then the page from the FACEBOOK_URL string is
                    // opened with ACTION_VIEW.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("FACEBOOK_URL")));
                    SSActivity.instance.startActivity(myIntent);
                }
            }
        });

        twitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus() && !isRedeeming) {
                    hide();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("TWITTER_URL")));
                    SSActivity.instance.startActivity(myIntent);
                }
            }
        });
    }

    /**
     * True once any redeem click has been counted since the class was loaded.
     */
    public static boolean hasAttemptedToRedeemACode() {
        return redeemAttemptsThisSession > 0;
    }

    /**
     * Adds one to the persisted counter; for example, a stored "2" becomes 3.
     */
    private static void redeemSuccess() {
        SSActivity.dcm.setGameStateProperty("codesRedeemed", codesRedeemed() + 1);
    }

    /**
     * A missing value is read as "0".
     */
    public static int codesRedeemed() {
        return F.toInt(SSActivity.dcm.getGameStateProperty("codesRedeemed", "0"), 0);
    }
}
