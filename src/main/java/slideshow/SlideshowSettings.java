/*
 * Holds slideshow options copied from ScreenSaverSettings plus the screen size in pixels. The
 * constructor loads the options, sets up AppUtil with the private SS_Preferences store and reads
 * the display size; fields keep their defaults of empty strings, zeros and false when no settings
 * store is given.
 */
package slideshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import app.athome.AppUtil;
import app.athome.ScreenSaverSettings;

import java.util.ArrayList;

public final class SlideshowSettings
{
	/**
	 * Slideshow interface to ScreenSaverSettings.
	 * 
	 * This class holds the settings for the slideshow and the screen size.
	 */
	public String            listName = "";
	public String            listAltName = "" ;
	/**
	 * Never set in this class, so it stays null unless other code assigns it.
	 */
	public ArrayList<String> albums = null;

	public boolean           local = false;
	public String            server = "";
	public String            user = "";
	public String            password = "";
	public boolean           random = false;

	public int               start = 0 ;
	public int               delay = 0 ;
	public int               fade = 0 ;
	public boolean           showHidden = false ;

	public int               screenWidth = 0 ;
	public int               screenHeight = 0 ;

	public ScreenSaverSettings       store = null ;

	public SlideshowSettings(Activity act, ScreenSaverSettings saverSettings)
	{
		store = saverSettings ;

		/*
		 * Load up any saved settings, initialize the preferences and get the
		 * screen size.
		 */
		loadSettings() ;

		// Initializes AppUtil's shared preferences, which ImageList reads and writes to keep the
		// last shown image position per list key.
		AppUtil.init(act.getSharedPreferences("SS_Preferences", Context.MODE_PRIVATE)) ;

		Display display = act.getWindowManager().getDefaultDisplay() ;
		Point size = new Point() ;
		// getSize gives the display size in pixels, which can exclude system decorations such as
		// the navigation bar.
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	public final void loadSettings()
	{
	/*
	 * Load the settings from the settings store, if there is one.
	 */

		if (store != null)
		{
			// Values come from static ScreenSaverSettings getters; the store field only decides
			// whether they are read at all.
			listName = ScreenSaverSettings.getString("list");
			listAltName = ScreenSaverSettings.getString("list_alt");
			// An empty alternate list name falls back to the main list name, so both names are
			// always set after loading.
			if (listAltName.isEmpty())listAltName = listName;

			local = ScreenSaverSettings.getFlag("local") ;
			server = ScreenSaverSettings.getString("server") ;
			user = ScreenSaverSettings.getString("user") ;
			password = ScreenSaverSettings.getString("pwd") ;

			start = ScreenSaverSettings.getInt("start");
			delay = ScreenSaverSettings.getInt("delay");
			fade = ScreenSaverSettings.getInt("fade");
			showHidden = ScreenSaverSettings.getFlag("show_hidden");
			random     = ScreenSaverSettings.getFlag("random");
		}
	}
}
