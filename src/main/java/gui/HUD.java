/*
 * Inflates the game's overlay of counters and buttons into the activity's hud container and keeps
 * it in step with game state. The static getView inflates lazily, guarded by isCreated, and drop
 * empties the container so the next call inflates again. Two button groups alternate: action icons
 * for default mode, and confirm icons (ok, cancel, rotate) for modes that wait for confirmation.
 * Each of the four show/hide icon methods ends with setListeners, which rebinds every click
 * handler. update posts the counter refresh to the UI thread, while the static gain methods flash
 * a fading "+amount" label.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;
import engine.IsometricGame;
import engine.SSActivity;
import engine.SSActivity.Mode;
import engine.SSActivity.ViewType;

import game.Game;
import game.GameState;
import game.Tasks;

import gui.component.Currency;

import interfaces.Buildable;

import java.util.ArrayList;

import managers.AdManager;
import managers.ApiManager;
import managers.WindowManager;
import managers.XpManager;

import objects.DestinationForPassengers;
import objects.StaticUnit;
import objects.Terminal;

public class HUD implements interfaces.HUD {

  /**
   * Picks which buttons requestAttention lifts above the dimming overlay; CURRENCIES lifts the
   * happiness and workers counters along with their help labels.
   */
  public enum ButtonType {BUILD, CURRENCIES, ADVISOR};
  
  /**
   * Set by update each time it gets past its early returns.
   */
  public static HUD instance;

  /**
   * Level gate for the rewards, facebook and timewarp buttons in showActionIcons: at level 4 they
   * are gone, and at level 5 they are shown.
   */
  private static final int MIN_LEVEL_FOR_MORE_BUTTONS = 5;
  
  /**
   * Static, so it survives drop; getView applies it to each newly inflated layout.
   */
  private static boolean useHardwareRendering = true;
  /**
   * True once the inflated layout has been added to the hud container; drop resets it so that
   * getView inflates again.
   */
  private static boolean isCreated = false;
  /**
   * Set by checkSocial and cleared inside the refresh that update posts.
   */
  private static boolean updateSocial = true;
  
  /**
   * Inflates the HUD layout on first use and returns the activity's hud container, so callers'
   * findViewById searches the inflated children. If the container is missing, nothing is added and
   * isCreated stays false, so the next call tries again. In that case the final lookup returns
   * null.
   */
  public static View getView() {
    if (isCreated == false) {
      View view = SSActivity.instance.inflate(R.layout.hud);

      if (HUD.useHardwareRendering == true) {
        F.enableHardwareRendering(view);
      } else {
        F.disableHardwareRendering(view);
      }
      
      LinearLayout hud = (LinearLayout)SSActivity.instance.findViewById(R.id.hud);
      if (hud != null) {
        hud.addView(view);
        // isCreated is set before the icon resets below because they call getView themselves; with
        // the opposite order, they would inflate and add a second layout.
        isCreated = true;
        // The dimming overlay starts hidden; requestAttention is what shows it.
        view.findViewById(R.id.black).setVisibility(View.GONE);
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
        hud.setVisibility(View.VISIBLE);
        GridViewQuests.attach(SSActivity.instance, (ListView)view.findViewById(R.id.quests));
	      // reset icons once the HUD has been attached
	      SSActivity.hud.showActionIcons();
	      SSActivity.hud.hideConfirmIcons();
	      SSActivity.hud.clearAttention();
      }
    }

    return SSActivity.instance.findViewById(R.id.hud);
  }


  @Override
  public void setEnableHardwareRendering(boolean useHardwareRendering) {
    // Stored statically so that a layout inflated later, after drop, gets the same setting; it is
    // then applied to the current container at once.
    HUD.useHardwareRendering = useHardwareRendering;
    View view = getView();
    if (HUD.useHardwareRendering == true) {
      F.enableHardwareRendering(view);
    } else {
      F.disableHardwareRendering(view);
    }
  }


  /**
   * Shows a fading "+amount" next to the XP counter; for example, 250 shows "+250  " before it
   * fades. Nothing is shown once XP is maxed out. Views are touched on the calling thread, unlike
   * update, which posts to the UI thread.
   */
  public static void xpAdded(long amount){
    if (XpManager.isMaxedOut()) {
      return;
    }

    View view = getView();
    if (view != null) {
      TextView text = (TextView)view.findViewById(R.id.xp_plus);
      if (text != null) {
        fadeOut(text, "+"+amount);
      }
    }
  }
  
  /**
   * Flashes "+amount" and sets the cash counter straight to newAmount rather than waiting for
   * update. For example, amount 500 with newAmount 12500 shows "+500" and a formatted 12500.
   */
  public static void cashAdded(long amount, long newAmount) {
    View view = getView();
    if (view != null) {
      TextView text = (TextView)view.findViewById(R.id.cash_plus);
      if (text != null) {
        fadeOut(text, "+"+amount);
      }

      final Currency newcash = (Currency)view.findViewById(R.id.cash);
      if (newcash != null) {
        newcash.setValue(F.numberFormat(newAmount,false), 10000, R.drawable.cash, true, false);
      }
    }
  }

  /**
   * Same as cashAdded but for diamonds, except that the counter is formatted with false here,
   * while update formats diamonds with true.
   */
  public static void diamondsAdded(long amount, long newAmount) {
    View view = getView();
    if (view != null) {
      TextView text = (TextView)view.findViewById(R.id.diamonds_plus);
      if (text != null) {
        fadeOut(text, "+"+amount);
      }

      final Currency newdiamonds = (Currency)view.findViewById(R.id.diamonds);
      if (newdiamonds != null) {
        newdiamonds.setValue(F.numberFormat(newAmount,false), 10000, R.drawable.diamond, true, false);
      }
    }
  }
  
  
  
  /**
   * Dims the screen with the black overlay and brings one button group above it; a null button
   * does nothing. The work is posted to the UI thread. clearAttention hides the overlay again, and
   * most click handlers call it first.
   */
  public static void requestAttention(final ButtonType button) {
    if (button != null) {
      SSActivity.executeOnUiThread(new Runnable() {
        @Override
        public void run() {
          View view = getView();
          View black = view.findViewById(R.id.black);
          if (black != null) {
            black.setVisibility(View.VISIBLE);
            // The overlay must come to the front first; each later bringToFront then places the
            // chosen views above it.
            black.bringToFront();
          }
          
          if (button == ButtonType.BUILD) {
            ImageView build = (ImageView)view.findViewById(R.id.button_shop_menu);
            if (build != null) {
              build.setVisibility(View.VISIBLE);
              build.bringToFront();
            }
          } else if (button == ButtonType.ADVISOR) {
            ImageView build = (ImageView)view.findViewById(R.id.button_advisor);
            if (build != null) {
              build.setVisibility(View.VISIBLE);
              build.bringToFront();
            }
          } else if (button == ButtonType.CURRENCIES) {
            // Help labels are brought forward before the counters, so the counters end up on top
            // of them.
            if (view.findViewById(R.id.happiness_help) != null) {
              view.findViewById(R.id.happiness_help).bringToFront();
            }
            if (view.findViewById(R.id.workers_help) != null) {
              view.findViewById(R.id.workers_help).bringToFront();
            }
            
            View happiness = view.findViewById(R.id.happiness);
            View workers = view.findViewById(R.id.workers);
            
            if (happiness != null) {
              happiness.setVisibility(View.VISIBLE);
              happiness.bringToFront();
            }
            if (workers != null) {
              workers.setVisibility(View.VISIBLE);
              workers.bringToFront();
            }
          }
        }
      });
    }
  }

  
  @Override
  public void clearAttention() {
    // Hides the overlay and all four help labels; buttons raised by requestAttention keep the
    // visibility they were given.
    View view = getView();
    if (view.findViewById(R.id.black) != null) {
      view.findViewById(R.id.black).setVisibility(View.GONE);
    }
    if (view.findViewById(R.id.xp_help) != null) {
      view.findViewById(R.id.xp_help).setVisibility(View.GONE);
    }
    if (view.findViewById(R.id.happiness_help) != null) {
      view.findViewById(R.id.happiness_help).setVisibility(View.GONE);
    }
    if (view.findViewById(R.id.workers_help) != null) {
      view.findViewById(R.id.workers_help).setVisibility(View.GONE);
    }
    if (view.findViewById(R.id.medals_help) != null) {
      view.findViewById(R.id.medals_help).setVisibility(View.GONE);
    }
  }

  
  @Override
  public void reload() {
    
  }

  
  public void hide() {
    // Acts on the container, the same view that isVisible reads and toggleHUD flips.
    View view = getView();
    if (view.getVisibility() == View.GONE) {
      return;
    }
    view.setVisibility(View.GONE);
  }

  
  @Override
  public void drop() {
    // Removes the inflated layout and resets isCreated so the next getView inflates a fresh one;
    // the hardware rendering flag is kept.
    LinearLayout hud = (LinearLayout)SSActivity.instance.findViewById(R.id.hud);
    hud.removeAllViews();
    isCreated = false;
  }
  

  @Override
  public boolean isVisible() {
    // Visibility is read from the container, not from the inflated layout inside it.
    View view = getView();
    if (view == null) {
      return false;
    }
    return (view.getVisibility() == View.VISIBLE);
  }

  
  @Override
  public void showHelpDescription(String message) {
    // not implemented

  }


  @Override
  public void showHelpDescriptionForced(String message) {
    // not implemented
    
  }

  
  /**
   * Restores the default-mode buttons. Build, road, demolish and advisor always show. Quests and
   * social need the tutorial finished, and video also needs an ad available. Rewards, facebook and
   * timewarp need level MIN_LEVEL_FOR_MORE_BUTTONS or higher. Confirm icons are left as they are,
   * so callers pair this with hideConfirmIcons.
   */
  @Override
  public void showActionIcons() {
    View view = getView();
    ImageView build = (ImageView)view.findViewById(R.id.button_shop_menu);
    ImageView road = (ImageView)view.findViewById(R.id.button_build_roads);
    ImageView demolish = (ImageView)view.findViewById(R.id.button_destroy);
    ImageView rewards = (ImageView)view.findViewById(R.id.button_rewards);
    ImageView advisor = (ImageView)view.findViewById(R.id.button_advisor);
    ImageView social = (ImageView)view.findViewById(R.id.button_social);
    ImageView timewarp = (ImageView)view.findViewById(R.id.button_timewarp);
    ImageView facebook = (ImageView)view.findViewById(R.id.button_facebook);
    ListView quests = (ListView)view.findViewById(R.id.quests); 
    ImageView video = (ImageView)view.findViewById(R.id.button_video); 

    if (quests != null) {
      quests.setVisibility(Tutorial.isFinished() ? View.VISIBLE : View.GONE);
    }
    if (build != null) {
      build.setVisibility(View.VISIBLE);
    }
    if (road != null) {
      road.setVisibility(View.VISIBLE);
    }
    if (demolish != null) {
      demolish.setVisibility(View.VISIBLE);
    }
    if (rewards != null) {
      rewards.setVisibility(XpManager.getCurrentLevel() < MIN_LEVEL_FOR_MORE_BUTTONS ? View.GONE : View.VISIBLE);
    }
    if (advisor != null) {
      advisor.setVisibility(View.VISIBLE);
    }
    if (social != null) {
      social.setVisibility(Tutorial.isFinished() ? View.VISIBLE : View.GONE);
    }
    if (facebook != null) {
      facebook.setVisibility(XpManager.getCurrentLevel() < MIN_LEVEL_FOR_MORE_BUTTONS ? View.GONE : View.VISIBLE);
    }
    if (timewarp != null) {
      timewarp.setVisibility(XpManager.getCurrentLevel() < MIN_LEVEL_FOR_MORE_BUTTONS ? View.GONE : View.VISIBLE);
    }
    if (video != null) {
      video.setVisibility(Tutorial.isFinished() && AdManager.isVideoAvailable() ? View.VISIBLE : View.GONE);
    }
    
    // Rebinds every click handler after the visibility change; see setListeners.
    setListeners();
  }

  
  /**
   * Hides every action button and the quest list unconditionally, whatever the level or tutorial
   * state.
   */
  @Override
  public void hideActionIcons() {
    View view = getView();
    ImageView build = (ImageView)view.findViewById(R.id.button_shop_menu);
    ImageView road = (ImageView)view.findViewById(R.id.button_build_roads);
    ImageView demolish = (ImageView)view.findViewById(R.id.button_destroy);
    ImageView rewards = (ImageView)view.findViewById(R.id.button_rewards);
    ImageView advisor = (ImageView)view.findViewById(R.id.button_advisor);
    ImageView social = (ImageView)view.findViewById(R.id.button_social);
    ImageView timewarp = (ImageView)view.findViewById(R.id.button_timewarp);
    ImageView facebook = (ImageView)view.findViewById(R.id.button_facebook);
    ListView quests = (ListView)view.findViewById(R.id.quests); 
    ImageView video = (ImageView)view.findViewById(R.id.button_video);

    if (quests != null) {
      quests.setVisibility(View.GONE);
    }
    if (build != null) {
      build.setVisibility(View.GONE);
    }
    if (road != null) {
      road.setVisibility(View.GONE);
    }
    if (demolish != null) {
      demolish.setVisibility(View.GONE);
    }
    if (rewards != null) {
      rewards.setVisibility(View.GONE);
    }
    if (advisor != null) {
      advisor.setVisibility(View.GONE);
    }
    if (social != null) {
      social.setVisibility(View.GONE);
    }
    if (facebook != null) {
      facebook.setVisibility(View.GONE);
    }
    if (timewarp != null) {
      timewarp.setVisibility(View.GONE);
    }
    if (video != null) {
      video.setVisibility(View.GONE);
    }
    
    setListeners();
  }

  
  @Override
  public void showConfirmIcons() {
    showConfirmIcons(false);
  }

  
  /**
   * Shows ok and cancel, and shows rotate only when showMirrorIcon is true; with false, rotate
   * keeps whatever visibility it had. Timewarp and facebook are hidden here and come back only
   * through showActionIcons.
   */
  @Override
  public void showConfirmIcons(boolean showMirrorIcon) {
    View view = getView();
    ImageView mirror = (ImageView)view.findViewById(R.id.button_rotate);
    ImageView ok = (ImageView)view.findViewById(R.id.button_ok);
    ImageView cancel = (ImageView)view.findViewById(R.id.button_cancel);
    ImageView timewarp = (ImageView)view.findViewById(R.id.button_timewarp);
    ImageView facebook = (ImageView)view.findViewById(R.id.button_facebook);
    
    if (mirror != null && showMirrorIcon == true) {
      mirror.setVisibility(View.VISIBLE);
    }
    if (ok != null) {
      ok.setVisibility(View.VISIBLE);
    }
    if (cancel != null) {
      cancel.setVisibility(View.VISIBLE);
    }
    if (timewarp != null) {
      timewarp.setVisibility(View.GONE);
    }
    if (facebook != null) {
      facebook.setVisibility(View.GONE);
    }
    
    setListeners();
  }


  /**
   * Hides rotate, ok and cancel; timewarp and facebook stay hidden until showActionIcons runs.
   */
  @Override
  public void hideConfirmIcons() {
    View view = getView();
    ImageView mirror = (ImageView)view.findViewById(R.id.button_rotate);
    ImageView ok = (ImageView)view.findViewById(R.id.button_ok);
    ImageView cancel = (ImageView)view.findViewById(R.id.button_cancel);

    if (mirror != null) {
      mirror.setVisibility(View.GONE);
    }
    if (ok != null) {
      ok.setVisibility(View.GONE);
    }
    if (cancel != null) {
      cancel.setVisibility(View.GONE);
    }
    
    setListeners();
  }

  
  @Override
  public void update() {
    update(false);
  }
  
  @Override
  public void checkSocial(){
    updateSocial = true;
  }
  
  
  /**
   * Flips the container between gone and visible; a container that is merely invisible counts as
   * not gone, so it becomes gone.
   */
  public static void toggleHUD() {
    View view = getView();
    view.setVisibility(view.getVisibility() == View.GONE? View.VISIBLE : View.GONE);
  }
  

  
  // the views are updated on the ui thread
  @Override
  public void update(boolean forceUpdate) {
    // Returns early while the loading screen is up, so the counters are not refreshed during
    // loading.
    if (SSActivity.isLoadingscreenVisible()) {
      return;
    }
    
    final View view = getView();
    if (view == null) {
      F.debug("view == null");
      return;
    }
    
    instance = this;

    // Views are looked up on the calling thread and captured by the runnable posted below.
    final TextView xp_level = (TextView)view.findViewById(R.id.xp_level);
    final ImageView leaderboard = (ImageView)view.findViewById(R.id.leaderboard);
    final Currency xp = (Currency)view.findViewById(R.id.xp);
    final Currency newcash = (Currency)view.findViewById(R.id.cash);
    final Currency newdiamonds = (Currency)view.findViewById(R.id.diamonds);
    final Currency happiness = (Currency)view.findViewById(R.id.happiness);
    final Currency medals = (Currency)view.findViewById(R.id.medals);
    final Currency workers = (Currency)view.findViewById(R.id.workers);
    
    final ListView quests = (ListView)view.findViewById(R.id.quests); 
    final TextView sale_timeleft = (TextView)view.findViewById(R.id.sale_timeleft);
    final ImageView market = (ImageView)view.findViewById(R.id.button_market);
    final ImageView social_mark = (ImageView)view.findViewById(R.id.social_exclamationmark);
    final ImageView fb_mark = (ImageView)view.findViewById(R.id.facebook_exclamationmark);
    final ImageView video = (ImageView)view.findViewById(R.id.button_video);
    final ImageView ok = (ImageView)view.findViewById(R.id.button_ok);


    // All seven counter views must exist before anything is posted; if one is missing, only a
    // debug line is written. The leaderboard, quest list, sale label, market, marks and video
    // views are not checked here.
    if (xp_level != null && xp != null && 
        newcash != null && newdiamonds != null && 
        happiness != null && medals != null &&
        workers != null) {
      
      SSActivity.executeOnUiThread(new Runnable() {
        public void run() {
          // The leaderboard icon follows the tutorial: it is gone until the tutorial is finished.
          leaderboard.setVisibility(Tutorial.isFinished() ? View.VISIBLE : View.GONE);
          
          // video button only while the confirm icons are hidden
          if (ok != null && ok.getVisibility() == View.GONE) {
            video.setVisibility(Tutorial.isFinished() && AdManager.isVideoAvailable() ? View.VISIBLE : View.GONE);
          } else {
            video.setVisibility(View.GONE);
          }
          
          // QUESTS
          if (Tutorial.isFinished() == false) {
            quests.setVisibility(View.GONE);
          } else {
              GridViewQuests.check();
              // only visible in default mode (not while dragging objects, etc.)
              quests.setVisibility((SSActivity.instance.getViewType() == ViewType.DEFAULT && SSActivity.instance.getMode() == Mode.DEFAULT && GameState.getDraggingObject() == null) ? View.VISIBLE : View.GONE);
          }

          // SOCIAL EXCLAMATION MARK
          if (updateSocial == true) {
            updateSocial = false;
          }
          
          // exclamation marks are always hidden
          fb_mark.setVisibility(View.GONE);
          social_mark.setVisibility(View.GONE);

          
          // Any of these four sale flags turns the market icon into the sale image and shows the
          // seconds left as a formatted countdown; otherwise, the plain market image returns. The
          // market click handler checks its own, different list of sale flags, and uses it only
          // for tracking.
          if (ApiManager.isPrivateSale() == true || 
              ApiManager.isPrivateOfferwallSale() == true || 
              ApiManager.isOfferwallSale() == true || 
              ApiManager.isDiamondsSale() == true) {
            sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
            sale_timeleft.setVisibility(View.VISIBLE);
            market.setImageResource(R.drawable.sale_diamonds);
          } else {
            market.setImageResource(R.drawable.market);
            sale_timeleft.setVisibility(View.GONE);
          }
      
          newcash.setValue(F.numberFormat(GameState.getAmountCash(),false), 10000, R.drawable.cash, true, false);
          newdiamonds.setValue(F.numberFormat(GameState.getAmountDiamonds(),true), 10000, R.drawable.diamond, true, false);
          medals.setValue(F.numberFormat(GameState.getAmountMedals(),false), 10000, R.drawable.medal, false, false);
          
          if (happiness != null) {
            final long h = GameState.getHappiness();
            // The happiness target is what the terminal needs for its next upgrade, floored at 0,
            // and it is 0 when there is no terminal. With h at 40 and a target of 50, the ok
            // smiley shows. At 50 or more, or with no terminal and non-negative happiness, the
            // happy smiley shows.
            final long hMax = Math.max(0L, (Terminal.get() == null ? 0L : Terminal.get().getHappinessNeededForUpgrading()));
            happiness.setValue(F.numberFormat(GameState.getHappiness(),false), 10000, h < hMax ? R.drawable.smiley_ok : R.drawable.smiley_happy, false, false);
          }
          
          if (workers != null) {
            long value = GameState.getProfitPercentage();
            // (int)value is multiplied by 100. So 87 percent passes "87%", 8700, and true as the
            // last argument because 87 is below 95; a value of 95 or more passes false.
            workers.setValue(value+"%", (int)value*100, R.drawable.worker, false, value < 95);
          }
          
          if (xp != null) {
            String text = XpManager.getLevelProgressAsString();
            if (SSActivity.isTablet()) {
              text = "     " + text;
            }
            // The level progress goes in both as a percent label and multiplied by 100; for
            // example, 42 gives "42%" and 4200.
            xp.setValue(XpManager.getLevelProgress()+"%", XpManager.getLevelProgress()*100, R.drawable.star, false, false);
          }
          
          if (xp_level != null) {
            xp_level.setText(String.valueOf(XpManager.getCurrentLevel()));
          }
        }
      });
    
    } else {
      F.debug("HUD update failed");
    }
  }



  // ____________________________________________________________________________________________________
  // LISTENERS

  private void setListeners() {
    // Finds every HUD button, counter and help label afresh and attaches a new click handler to
    // each one found. setOnClickListener replaces any earlier handler, so repeated calls do not
    // stack. Handlers capture the views found here. Most handlers return at once while any window
    // is open, then call clearAttention before acting.
    View view = getView();

    final Currency newcash = (Currency)view.findViewById(R.id.cash);
    final Currency newdiamonds = (Currency)view.findViewById(R.id.diamonds);
    final ImageView leaderboard = (ImageView)view.findViewById(R.id.leaderboard);
    final ImageView build = (ImageView)view.findViewById(R.id.button_shop_menu);
    final ImageView road = (ImageView)view.findViewById(R.id.button_build_roads);
    final ImageView demolish = (ImageView)view.findViewById(R.id.button_destroy);
    final ImageView rewards = (ImageView)view.findViewById(R.id.button_rewards);
    final ImageView advisor = (ImageView)view.findViewById(R.id.button_advisor);
    final ImageView social = (ImageView)view.findViewById(R.id.button_social);
    final ImageView eye = (ImageView)view.findViewById(R.id.button_eye);
    final ImageView upgrades = (ImageView)view.findViewById(R.id.button_upgrades);
    final ImageView settings = (ImageView)view.findViewById(R.id.button_settings);
    final ImageView mirror = (ImageView)view.findViewById(R.id.button_rotate);
    final ImageView ok = (ImageView)view.findViewById(R.id.button_ok);
    final ImageView cancel = (ImageView)view.findViewById(R.id.button_cancel);
    final ImageView timewarp = (ImageView)view.findViewById(R.id.button_timewarp);
    final ImageView facebook = (ImageView)view.findViewById(R.id.button_facebook);
    final ImageView market = (ImageView)view.findViewById(R.id.button_market);
    final ImageView video = (ImageView)view.findViewById(R.id.button_video);
    
    final Currency xp = (Currency)view.findViewById(R.id.xp);
    final Currency happiness = (Currency)view.findViewById(R.id.happiness);
    final Currency workers = (Currency)view.findViewById(R.id.workers);
    final Currency medals = (Currency)view.findViewById(R.id.medals);
    final TextView xp_help = (TextView)view.findViewById(R.id.xp_help);
    final TextView happiness_help = (TextView)view.findViewById(R.id.happiness_help);
    final TextView workers_help = (TextView)view.findViewById(R.id.workers_help);
    final TextView medals_help = (TextView)view.findViewById(R.id.medals_help);
    
    
    if (video != null) {
      // Opens a confirmation dialog only when an ad video is available; its OK closes all windows
      // and then shows the video. The icon click is tracked whenever no window was open, whether
      // or not a video was available.
      video.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }
          
          if (AdManager.isVideoAvailable() == true) {
            Dialog.setTitle(SSActivity.string("watch_video_and_earn_diamonds"));
            Dialog.setOkListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                WindowManager.closeAll();
                AdManager.showVideo(null);
                GameActivity.trackClickEvent("Watch video button");
              }
            });
            Dialog.open();
          }
          GameActivity.trackClickEvent("Video quest icon");
        }
      });
    }
    
    if (leaderboard != null) {
      leaderboard.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }
          
          Leaderboard.open();
        }
      });
    }
    
    
    if (xp != null) {
      // Each help counter hides the other three help labels and fades in its own, so these clicks
      // leave at most one help label showing.
      xp.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (happiness_help != null) {
            happiness_help.setVisibility(View.GONE);
          }
          if (workers_help != null) {
            workers_help.setVisibility(View.GONE);
          }
          if (medals_help != null) {
            medals_help.setVisibility(View.GONE);
          }
          if (xp_help != null) {
            xp_help.setText(SSActivity.instance.getString(R.string.help_xp));
            fadeIn(xp_help);
            
            Game.buttonClicked("Show help", "XP");
          }
        }
      });
    }

    if (happiness != null) {
      happiness.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (xp_help != null) {
            xp_help.setVisibility(View.GONE);
          }
          if (workers_help != null) {
            workers_help.setVisibility(View.GONE);
          }
          if (medals_help != null) {
            medals_help.setVisibility(View.GONE);
          }
          // Text priority for the happiness help is low happiness first, then profit under 100,
          // otherwise the all-good text. For example, happiness 30 of 50 with profit 80 picks the
          // low-happiness text.
          if (happiness_help != null) {
            final long h = GameState.getHappiness();
            final long hMax = Math.max(0L, (Terminal.get() == null ? 0L : Terminal.get().getHappinessNeededForUpgrading()));
            if (h < hMax) {
              happiness_help.setText(SSActivity.instance.getResources().getString(R.string.help_happiness_low));
            } else if (GameState.getProfitPercentage() < 100) {
              happiness_help.setText(SSActivity.instance.getResources().getString(R.string.help_happiness_high_workers_low));
            } else {
              happiness_help.setText(SSActivity.instance.getResources().getString(R.string.help_happiness_high_workers_high));              
            }
            fadeIn(happiness_help);

            // Clicking either the happiness counter or the workers counter completes this same
            // tutorial step.
            Tutorial.stepCompleted("HOW_ARE_YOU_DOING");
            Game.buttonClicked("Show help", "Happiness");
          }
        }
      });
    }

    if (workers != null) {
      workers.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (xp_help != null) {
            xp_help.setVisibility(View.GONE);
          }
          if (happiness_help != null) {
            happiness_help.setVisibility(View.GONE);
          }
          if (medals_help != null) {
            medals_help.setVisibility(View.GONE);
          }
          // The workers help checks in the opposite order: profit under 100 first, then low
          // happiness. With happiness 30 of 50 and profit 80, it picks the low-workers text, while
          // the happiness help picks low happiness. Both fall back to the same all-good string.
          if (workers_help != null) {
            final long h = GameState.getHappiness();
            final long hMax = Math.max(0L, (Terminal.get() == null ? 0L : Terminal.get().getHappinessNeededForUpgrading()));
            if (GameState.getProfitPercentage() < 100) {
              workers_help.setText(SSActivity.instance.getResources().getString(R.string.help_workers_low));
            } else if (h < hMax) {
              workers_help.setText(SSActivity.instance.getResources().getString(R.string.help_workers_high_happiness_low));
            } else {
              workers_help.setText(SSActivity.instance.getResources().getString(R.string.help_happiness_high_workers_high));              
            }
            fadeIn(workers_help);

            Tutorial.stepCompleted("HOW_ARE_YOU_DOING");
            Game.buttonClicked("Show help", "Workers");
          }
        }
      });
    }
    
    if (medals != null) {
      medals.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (xp_help != null) {
            xp_help.setVisibility(View.GONE);
          }
          if (happiness_help != null) {
            happiness_help.setVisibility(View.GONE);
          }
          if (workers_help != null) {
            workers_help.setVisibility(View.GONE);
          }
          if (medals_help != null) {
            // Fills the medals help with the first five entries of FLIGHTS_NEEDED_FOR_A_MEDAL, so
            // that array needs at least five entries.
            medals_help.setText(SSActivity.instance.getResources().getString(R.string.help_medals,
                DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[0],
                DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[1],
                DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[2],
                DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[3],
                DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[4]));
            fadeIn(medals_help);

            Game.buttonClicked("Show help", "Medals");
          }
        }
      });
    }
    
    if (market != null) {
      market.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Unlike most buttons, the market and both currency counters also refuse clicks while
          // the loading screen is up.
          if (SSActivity.isLoadingscreenVisible() == true || WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();
          
          // The shop type is set to currencies before opening; the build button below opens the
          // shop without setting a type.
          ShopMenu.setType(ShopMenu.Type.CURRENCIES);
          ShopMenu.open();
          SSActivity.instance.setMode(Mode.DEFAULT);
          
          // Only the tracking label depends on these sale flags; the shop opens the same way in
          // either case.
          if (ApiManager.isPrivateSale() == true || 
              ApiManager.isCashSale() == true || 
              ApiManager.isGoldSale() == true || 
              ApiManager.isDiamondsSale() == true || 
              ApiManager.isOfferwallSale() == true) {
            Game.buttonClicked("Currency menu", "Market icon (sale)");
            SSActivity.trackClickEvent("Market icon (sale)");
          } else {
            Game.buttonClicked("Currency menu", "Market icon");
            SSActivity.trackClickEvent("Market icon");
          }
        }
      });
    }

    if (newcash != null) {
      newcash.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (SSActivity.isLoadingscreenVisible() == true || WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          SSActivity.trackClickEvent("Cash currency bar");
          Game.buttonClicked("Currency menu", "Cash currency bar");
          
          ShopMenu.setType(ShopMenu.Type.CURRENCIES);
          ShopMenu.open();
          SSActivity.instance.setMode(Mode.DEFAULT);
        }
      });
    }

    if (newdiamonds != null) {
      newdiamonds.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (SSActivity.isLoadingscreenVisible() == true || WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          SSActivity.trackClickEvent("Diamonds currency bar");
          Game.buttonClicked("Currency menu", "Diamonds currency bar");
          
          ShopMenu.setType(ShopMenu.Type.CURRENCIES);
          ShopMenu.open();
          SSActivity.instance.setMode(Mode.DEFAULT);
        }
      });
    }
    
    if (build != null) {
      build.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          // Any object still being dragged is released before the shop opens.
          GameState.releaseDraggedObjects();
          ShopMenu.open();
          SSActivity.instance.setMode(Mode.DEFAULT);
        }
      });
    }

    if (road != null) {
      road.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }
          
          clearAttention();
          
          GameState.releaseDraggedObjects();
          // Enters road building directly. The action icons go, and ok and cancel come up without
          // showConfirmIcons, so rotate is not shown. The handlers are then rebound.
          String trackType = "road";
          IsometricGame.setTrackType(trackType); // default track
          SSActivity.instance.setMode(Mode.BUILD_TRACK);
          hideActionIcons();
          ok.setVisibility(View.VISIBLE);
          cancel.setVisibility(View.VISIBLE);
          setListeners();
        }
      });
    }

    if (demolish != null) {
      demolish.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          GameState.releaseDraggedObjects();
          // Switches to demolish mode without the rotate button; ok then demolishes the marked
          // objects, and cancel unmarks them.
          SSActivity.instance.setMode(Mode.DESTROY);
          hideActionIcons();
          showConfirmIcons(false);
        }
      });
    }

    if (rewards != null) {
      rewards.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          GameState.releaseDraggedObjects();
          
          // The reward list is rebuilt on every click: it is cleared, then filled with all visible
          // reward definitions in their sorted order before it opens.
          RewardList.clearList();

          // add all visible rewards in sorted order
          ArrayList<RewardDefinition> rewardDefinitions = new ArrayList<RewardDefinition>();
          rewardDefinitions.addAll(RewardDefinition.getAllSortedAndVisible());
          for (RewardDefinition rewardDefinition : rewardDefinitions) {
            RewardList.addToList(rewardDefinition);
          }
          
          RewardList.open();
          SSActivity.instance.setMode(Mode.DEFAULT);
        }
      });
    }

    if (advisor != null) {
      advisor.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          // The tutorial step is completed before any dragged object is released and the advisor
          // opens.
          Tutorial.stepCompleted("CITY_ADVISOR");
          
          GameState.releaseDraggedObjects();
          SSActivity.instance.setMode(Mode.DEFAULT);
          Advisor.open();
        }
      });
    }

    if (social != null) {
      social.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();
          
          GameState.releaseDraggedObjects();
          SSActivity.instance.setMode(Mode.DEFAULT);
          SspMenu.open();
        }
      });
    }

    if (eye != null) {
      eye.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          GameState.toggleBuildings();
          SSActivity.trackClickEvent("Toggle buildings");
        }
      });
    }

    if (upgrades != null) {
      upgrades.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The upgrade-label toggle also waits for the loading screen, like the currency buttons.
          if (SSActivity.isLoadingscreenVisible() == true || WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          GameState.toggleUpgradeLabels();
          SSActivity.trackClickEvent("Toggle upgrade labels");
        }
      });
    }

    if (settings != null) {
      settings.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          Settings.open();
        }
      });
    }

    if (mirror != null) {
      mirror.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          // Rotate acts only on the object being dragged; with none, the click just clears
          // attention.
          Buildable object = GameState.getDraggingObject();
          if (object != null) {
            object.mirror();
          }
        }
      });
    }

    if (ok != null) {
      ok.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          // What ok commits depends on the mode: roads are built, marked objects are demolished,
          // or the dragged object is placed. If build returns false, the dragged object is
          // released instead. Every path then returns to default mode and the default icons.
          if (SSActivity.instance.getMode() == Mode.BUILD_TRACK) {
            IsometricGame.buildTracks(true);
          } else if (SSActivity.instance.getMode() == Mode.DESTROY) {
            Tasks.demolishMarkedObjects();
          } else {
            Buildable object = GameState.getDraggingObject();
            if (object != null) {
              if (object.build() == false) {                 
                GameState.releaseDraggedObjects();
              }
            }
          }
          SSActivity.instance.setMode(Mode.DEFAULT);
          // showActionIcons runs before hideConfirmIcons, and each of them rebinds the handlers
          // again.
          showActionIcons();
          hideConfirmIcons();
        }
      });
    }

    if (cancel != null) {
      cancel.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          // In road mode, the pending road is passed false, where ok passes true.
          if (SSActivity.instance.getMode() == Mode.BUILD_TRACK) {
            IsometricGame.buildTracks(false);
          }
          SSActivity.instance.setMode(Mode.DEFAULT);
          GameState.releaseDraggedObjects();
          // Every static unit still marked for demolishing is unmarked, which undoes marks made in
          // demolish mode; other buildables are skipped. The size is read once before the loop.
          ArrayList<Buildable> objects = GameState.getUnits();
          int len = objects.size();
          for (int i = 0; i < len; i++) {
            if (objects.get(i) instanceof StaticUnit) {
              StaticUnit object = (StaticUnit)objects.get(i);
              if (object != null && object.isMarkedForDemolishing()) {
                object.setMarkForDemolishing(false);
              }
            }
          }

          showActionIcons();
          hideConfirmIcons();
        }
      });
    }

    if (timewarp != null) {
      timewarp.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          Timewarp.open();
        }
      });
    }

    if (facebook != null) {
      facebook.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (WindowManager.isAnyWindowVisible() == true) {
            return;
          }

          clearAttention();

          // Opens the page named by a string resource in whatever app handles ACTION_VIEW. Any
          // exception, such as no app being able to handle it, is swallowed, and the click is
          // still tracked.
          try {
            SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.instance.getString(R.string.FACEBOOK_URL_SPARKSOC))));
          } catch (Exception e) {
          }
          SSActivity.trackClickEvent("Facebook button (ingame)");
        }
      });
    }
  }
  
  // ____________________________________________________________________________________________________
  
  private static void fadeOut(TextView view, String newText) {
    // Shows newText at full opacity and fades it to transparent over 1500 ms, after which
    // FadeOutListener empties the text. clearAnimation first stops any fade still running on the
    // view before the new one starts. The text gets two trailing spaces; for example, "+250"
    // becomes "+250  ".
    F.enableHardwareRendering(view);
  
    view.clearAnimation();
    
    Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
    fadeOut.setDuration(1500);
    fadeOut.setAnimationListener(new FadeOutListener(view));

    // The fade is wrapped in a set that shares one interpolator, while the listener sits on the
    // inner alpha animation.
    AnimationSet set = new AnimationSet(true);
    set.addAnimation(fadeOut);
    
    view.startAnimation(set);
    view.setText(newText+"  ");
  }

  
  /**
   * Makes the view visible and fades it in over 250 ms. Unlike fadeOut, nothing hides it
   * afterwards, so help labels stay until another help click or clearAttention hides them.
   */
  private static void fadeIn(View view) {
    F.enableHardwareRendering(view);

    view.setVisibility(View.VISIBLE);
    view.clearAnimation();
    
    Animation fadeIn = new AlphaAnimation(0f, 1.0f);
    fadeIn.setDuration(250);

    view.startAnimation(fadeIn);
  }
}
