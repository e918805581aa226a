/*
 * onCreate loads the image states saved earlier, and onPause writes them back from the grid
 * adapter's items. showView is the single switch among the three views and records the visible one
 * in shown, which the toolbar listener toggles on. onImageClick builds the full-image loader on
 * the UI thread, shows the full view, and then lets the loader fetch the bitmap on a new thread.
 */
package com.fendavio.athome.SS;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.athome.ScreenSaverSettings;
import app.tasks.GridClickListener;
import common.ViewHost;
import slideshow.FullImageLoader;
import slideshow.ImageCacheModel;
import slideshow.ImageGridAdapter;
import slideshow.ImageItem;
import slideshow.LogAdapter;
import slideshow.MgmtContext;
import slideshow.SlideshowSettings;

import com.fendavio.athome.R;

import java.util.Map;

/**
 * Image management: the album's thumbnails in a grid or its names in a list (a toolbar tap
 * switches them), a tapped image in full, a long press on it opens its info dialog.
 */
public class ImageMgmt extends Activity implements ViewHost
{
	public SlideshowSettings     settings ;
	public MgmtContext           mgmtContext ;
	public ImageGridAdapter      gridAdapter ;
	public Toolbar               toolbar ;
	/**
	 * Image name -> state; "l" or "r" (the image's list) marks it disabled.
	 */
	public Map<String, ?>        states ;
	public String                firstSortKey ;
	public int                   shown ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.ss_mgmt) ;

		settings = new SlideshowSettings(this, new ScreenSaverSettings(null, 1)) ;
		// A snapshot taken once at creation; later changes reach storage through onPause, not
		// through this map.
		states = getSharedPreferences("SS_States", MODE_PRIVATE).getAll() ;
		mgmtContext = new MgmtContext(this) ;

		toolbar = findViewById(R.id.toolbar) ;
		toolbar.setTitle("Loading images") ;
		toolbar.setOnClickListener(new GridClickListener(1, this)) ;

		gridAdapter = new ImageGridAdapter(this, new ImageCacheModel()) ;
		((GridView) findViewById(R.id.mgmt_gridview)).setAdapter(gridAdapter) ;
	}

	@Override
	protected void onPause()
	{
		super.onPause() ;
		// Keep the enabled flags the info dialog set.
		SharedPreferences.Editor edit = getSharedPreferences("SS_States", MODE_PRIVATE).edit() ;
		for (ImageItem item : gridAdapter.items)
		{
			// Enabled images lose their entry, and disabled ones store "l" for type 0 and "r"
			// otherwise, so only disabled images are kept in storage.
			if (item.enabled) edit.remove(item.name) ;
			else              edit.putString(item.name, (item.type == 0) ? "l" : "r") ;
		}
		// apply writes in the background, so onPause does not wait on storage.
		edit.apply() ;
	}

	public final void showView(int id)
	{
	/*
	 * Show one of the grid, the name list and the full image.
	 */
		shown = id ;
		// The list gets a fresh LogAdapter every time it is shown.
		if (id == R.id.mgmt_list) ((ListView) findViewById(id)).setAdapter(new LogAdapter(this)) ;
		for (int v : new int[] { R.id.mgmt_gridview, R.id.mgmt_list, R.id.mgmt_full })
			findViewById(v).setVisibility((v == id) ? View.VISIBLE : View.GONE) ;
	}

	public final void onImageClick(int index)
	{
	/*
	 * Show the image in full; it loads on its own thread behind the progress bar.
	 */
		ImageItem item = gridAdapter.items.get(index) ;
		// The loader's constructor touches views, so it is built here on the UI thread before its
		// run moves to another thread.
		FullImageLoader loader = new FullImageLoader(this, item, findViewById(R.id.mgmt_progress), findViewById(R.id.mgmt_image)) ;
		((TextView) findViewById(R.id.mgmt_title)).setText(item.title) ;
		showView(R.id.mgmt_full) ;
		new Thread(loader).start() ;
	}
}
