/*
 * Shows a grid of the game's available languages, each cell holding a flag drawable and the
 * language's name written in that language. Tapping a cell closes this window and all other
 * windows, then switches the activity locale to that language. The window is a singleton that
 * checkInstance creates and inflates, and that hide discards together with its adapter.
 */
package gui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import engine.SSActivity;

import java.util.Locale;

import managers.WindowManager;

public class LanguageSelector extends Window
{
	private static LanguageSelector instance;

	private GridView grid;
	private LanguageAdapter adapter;
	private View close;

	private LanguageSelector()
	{
		// The layout is looked up by resource name instead of a generated id.
		super(SSActivity.getLayoutResourceID("language_selector"), false);
	}

	public static void open()
	{
		if (!LanguageSelector.isOpen())
		{
			LanguageSelector.checkInstance();
			instance.show();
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
		super.hide();
		// Drops the adapter along with the instance; the next instance's addListeners creates a
		// new one.
		adapter = null;
		instance = null;
	}

	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new LanguageSelector();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(LanguageSelector.class.getName()));
	}

	@Override
	public void getElements()
	{
		View view = getView();
		this.close = SSActivity.instance.findViewByName(view, "close");
		this.grid = (GridView) SSActivity.instance.findViewByName(view, "language_grid");
	}

	@Override
	public void addListeners()
	{
		// Created lazily here because addListeners is where the grid is first wired to its data.
		if(adapter == null)
			adapter = new LanguageAdapter();
	
		this.grid.setAdapter(adapter);
		
		this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// Focus is checked through WindowManager by class name, so taps are ignored while
				// another window is in front.
				if (WindowManager.hasFocus(LanguageSelector.class.getName()))
				{
					hide();

					// The position indexes the same getAvailableLanguages array that getCount
					// sizes the grid from. All windows are closed before the locale changes.
					WindowManager.closeAll();
					SSActivity.instance.setLocale(SSActivity.game.getAvailableLanguages()[position]);
				}
			}
		});

		this.close.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
				{
					hide();
				}
			}
		});
	}

	public static class LanguageAdapter extends BaseAdapter
	{
		public LanguageAdapter()
		{
			super();
		}

		/**
		 * Null observers are skipped because Android's Observable rejects a null with an
		 * IllegalArgumentException.
		 */
		@Override public void unregisterDataSetObserver(DataSetObserver observer)
		{
			if(observer != null)
				super.unregisterDataSetObserver(observer);
		}
		
		@Override
		public int getCount()
		{
			return SSActivity.game.getAvailableLanguages().length;
		}

		/**
		 * The position itself serves as the item, since getView reads the language straight from
		 * the array.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when the grid provides one, and inflates only when it is null.
			View row = convertView;

			if (row == null)
			{
				row = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("language_item"));
			}

			ImageView image = (ImageView) SSActivity.instance.findViewByName(row, "language_image");
			TextView name = (TextView) SSActivity.instance.findViewByName(row, "language_name");

			Window.setCustomFontToAllTextViews(row);

			String language = SSActivity.game.getAvailableLanguages()[position];
			// Naming the language in its own locale gives native names, for example "de" becomes
			// "Deutsch", and the flag drawable name is built from the same code, giving "lang_de".
			Locale locale = new Locale(language);

			image.setImageResource(SSActivity.getDrawableResourceID("lang_" + language.toLowerCase()));
			name.setText(locale.getDisplayLanguage(locale));

			return row;
		}
	}
}
