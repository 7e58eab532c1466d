/*
 * Shows global or local high scores from SspGameLeaderboard in a window that moves between
 * loading, error and content states, with a login prompt when no one is logged in. open resets the
 * window to the loading state, shows it, and calls update, which polls every 500 ms until loading
 * completes and then fills the selected tab. The selected tab is kept in a static field, so the
 * window reopens on the last tab used. Each tab switch fetches that list again and replaces the
 * container's child with a new one-column GridViewScores.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;

import managers.ApiManager;
import managers.WindowManager;

import ssp.SspGameLeaderboard;

public class Leaderboard extends Window
{
	public static Leaderboard instance;

	public enum Type
	{
		GLOBAL, LOCAL
	};

	/**
	 * Static, so the chosen tab survives hide and the creation of a new instance.
	 */
	private static Type currentType = Type.GLOBAL;

	private TextView loginMessage;
	private RelativeLayout tabGlobal;
	private RelativeLayout tabLocal;
	private RelativeLayout loading;
	private RelativeLayout error;
	private RelativeLayout content;
	private LinearLayout container;
	private ImageView close;

	private ArrayList<SspGameLeaderboard.Score> globalScores;
	private ArrayList<SspGameLeaderboard.Score> localScores;

	private Leaderboard()
	{
		super(SSActivity.getLayoutResourceID("leaderboard"), AnimationStart.FROM_LEFT, AnimationEnd.TO_LEFT, false);
	}

	public static void open()
	{
		if (!Leaderboard.isOpen())
		{
			Leaderboard.checkInstance();

			// Each opening starts in the loading state, whatever state the previous window ended
			// in.
			instance.error.setVisibility(View.GONE);
			instance.loading.setVisibility(View.VISIBLE);
			instance.content.setVisibility(View.GONE);

			instance.show();
			// update runs after show because its polling and filling branches proceed only while
			// isOpen is true; before show, nothing would be filled.
			instance.update();
		}
	}

	public static void close()
	{
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide()
	{
		Guide.close();
		super.hide();
		instance = null;
	}

	/**
	 * Works through the static instance rather than this, so the delayed retries reach the current
	 * window.
	 */
	private void update()
	{
		if (SspGameLeaderboard.instance != null && SspGameLeaderboard.instance.isLoggedIn())
		{
			instance.loginMessage.setVisibility(View.GONE);
		}
		else
		{
			instance.loginMessage.setVisibility(View.VISIBLE);
		}

		// A cheater flag shows the error panel at once and skips loading and polling.
		if (ApiManager.isCheater())
		{
			instance.error.setVisibility(View.VISIBLE);
			instance.loading.setVisibility(View.GONE);
			instance.content.setVisibility(View.GONE);
		}
		else if (!SspGameLeaderboard.isLoadingComplete())
		{
			// poll again until the scores are loaded
			Handler handler = new Handler();
			// Each retry calls update, which schedules the next one; polling ends when loading
			// completes or the window is no longer open. Example: if loading takes 1.2 s, checks
			// run at about 0.5, 1.0 and 1.5 s, and the third fills the content.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (instance != null && Leaderboard.isOpen())
						update();
				}
			}, 500);
		}
		else
		{
			// Checked again because the window may have closed while loading completed.
			if (instance != null && Leaderboard.isOpen())
			{
				if (currentType == Type.GLOBAL)
					instance.showGlobal();
				else
					instance.showLocal();

				instance.error.setVisibility(View.GONE);
				instance.loading.setVisibility(View.GONE);
				instance.content.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new Leaderboard();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		if (instance != null)
			if (WindowManager.isVisible(Leaderboard.class.getName()))
				return true;

		return false;
	}

	private void showGlobal()
	{
		// The scores are fetched again on every switch rather than cached, so a tab always shows
		// the latest list.
		this.globalScores = SspGameLeaderboard.getGlobalHighScores();
		currentType = Type.GLOBAL;

		tabGlobal.setBackgroundResource(SSActivity.getDrawableResourceID("tab"));
		tabLocal.setBackgroundResource(SSActivity.getDrawableResourceID("tab_inactive"));

		this.container.removeAllViews();
		this.container.addView(new GridViewScores(SSActivity.instance, this.globalScores));
	}

	private void showLocal()
	{
		this.localScores = SspGameLeaderboard.getLocalHighScores();
		currentType = Type.LOCAL;

		tabGlobal.setBackgroundResource(SSActivity.getDrawableResourceID("tab_inactive"));
		tabLocal.setBackgroundResource(SSActivity.getDrawableResourceID("tab"));

		this.container.removeAllViews();
		this.container.addView(new GridViewScores(SSActivity.instance, this.localScores));
	}

	// #########################################################################

	@Override
	public void getElements()
	{
		View view = getView();

		this.loginMessage = (TextView) SSActivity.instance.findViewByName(view, "login_message");
		this.tabGlobal = (RelativeLayout) SSActivity.instance.findViewByName(view, "tab_global");
		this.tabLocal = (RelativeLayout) SSActivity.instance.findViewByName(view, "tab_local");
		this.loading = (RelativeLayout) SSActivity.instance.findViewByName(view, "loading");
		this.content = (RelativeLayout) SSActivity.instance.findViewByName(view, "content");
		this.error = (RelativeLayout) SSActivity.instance.findViewByName(view, "error");
		this.container = (LinearLayout) SSActivity.instance.findViewByName(view, "container");
		this.close = (ImageView) SSActivity.instance.findViewByName(view, "close");
	}

	// #########################################################################

	@Override
	public void addListeners()
	{
		this.loginMessage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (hasFocus())
					SspLoginCreateAccount.open();
			}
		});

		this.tabGlobal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (hasFocus())
				{
					// A tap on the tab that is already active does nothing, so the list is not
					// rebuilt.
					if (currentType != Type.GLOBAL)
					{
						showGlobal();
					}
				}
			}
		});

		this.tabLocal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (hasFocus())
				{
					if (currentType != Type.LOCAL)
					{
						showLocal();
					}
				}
			}
		});

		this.close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (hasFocus())
				{
					// Closing restores the HUD's action icons and hides its confirm icons before
					// the window goes away.
					SSActivity.hud.showActionIcons();
					SSActivity.hud.hideConfirmIcons();
					hide();
				}
			}
		});
	}

	/**
	 * Lays the scores out as a single stretched column with 8-pixel gaps between rows.
	 */
	static class GridViewScores extends GridView
	{
		public GridViewScores(Context context, ArrayList<SspGameLeaderboard.Score> list)
		{
			super(context);

			F.enableHardwareRendering(this);
			// A fully transparent selector, so tapped rows show no highlight.
			setSelector(new ColorDrawable(0x00000000));
			setCacheColorHint(0);
			setGravity(Gravity.FILL);
			setNumColumns(1);
			setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			setHorizontalSpacing(0);
			setVerticalSpacing(8);

			this.setAdapter(new ScoresAdapter(context, list));
		}

		public class ScoresAdapter extends BaseAdapter
		{
			ArrayList<SspGameLeaderboard.Score> list;

			public ScoresAdapter(Context context, ArrayList<SspGameLeaderboard.Score> list)
			{
				super();
				this.list = list;
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer)
			{
			}

			@Override
			public int getCount()
			{
				return this.list.size();
			}

			@Override
			public Object getItem(int index)
			{
				return index;
			}

			@Override
			public long getItemId(int index)
			{
				return index;
			}

			@Override
			public View getView(int index, View reusable, ViewGroup parent)
			{
				// Returns no view for a missing list or an index outside it.
				if (this.list == null)
					return null;

				if (index < 0 || index >= this.list.size())
					return null;

				View row = reusable;

				if (row == null)
					row = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("leaderboard_score"));

				TextView rank = (TextView) SSActivity.instance.findViewByName(row, "rank");
				TextView name = (TextView) SSActivity.instance.findViewByName(row, "name");
				TextView primaryscore = (TextView) SSActivity.instance.findViewByName(row, "primaryscore");
				TextView secondaryscore = (TextView) SSActivity.instance.findViewByName(row, "secondaryscore");

				Window.setCustomFontToAllTextViews(row);

				SspGameLeaderboard.Score score = this.list.get(index);

				// A null score clears every field, so a reused row does not keep another player's
				// values.
				if (score == null)
				{
					name.setText("");
					rank.setText("");
					primaryscore.setText("");
					secondaryscore.setText("");
				}
				else
				{
					name.setText(String.valueOf(score.getUsername()));
					rank.setText(String.valueOf(score.getGameRank()));
					primaryscore.setText(F.numberFormat(score.getPrimaryScore(), false));
					secondaryscore.setText(F.numberFormat(score.getSecondaryScore(), false));
				}

				// The player's own row gets the highlighted background and white text. Both
				// branches set the background and all four colours because rows are reused, and a
				// recycled highlighted row would otherwise stay highlighted.
				if (score != null && score.isMe())
				{
					row.setBackgroundResource(SSActivity.getDrawableResourceID("leaderboard_score_highlighted"));
					rank.setTextColor(Color.WHITE);
					name.setTextColor(Color.WHITE);
					primaryscore.setTextColor(Color.WHITE);
					secondaryscore.setTextColor(Color.WHITE);
				}
				else
				{
					row.setBackgroundResource(SSActivity.getDrawableResourceID("leaderboard_score"));
					rank.setTextColor(Color.BLACK);
					name.setTextColor(Color.BLACK);
					primaryscore.setTextColor(Color.BLACK);
					secondaryscore.setTextColor(Color.BLACK);
				}

				return row;
			}
		}
	}
}
