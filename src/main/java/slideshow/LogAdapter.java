/*
 * List adapter that shows the names of the images held by the grid adapter, one numbered line per
 * image, sharing its count and order so line positions match grid positions.
 */
package slideshow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendavio.athome.R;
import com.fendavio.athome.SS.ImageMgmt;

public final class LogAdapter extends BaseAdapter
{
	public final ImageMgmt       mgmt ;

	public LogAdapter(ImageMgmt activity)
	{
		super() ;

		mgmt = activity ;
	}

	@Override
	public final View getView(int position, View cv, ViewGroup par)
	{
	/*
	 * Get the view for the Log.
	 */
		String name = ((ImageItem)mgmt.gridAdapter.getItem(position)).name ;

		View view = cv;
		// Recycled rows keep their inflated layout; only the listener and texts below are
		// replaced.
		if (view == null)
		{
			LayoutInflater in = LayoutInflater.from(mgmt) ;
			view = in.inflate(R.layout.ss_log_line, null) ;
		}
		// A tap on the line shows the image in full.
		view.setOnClickListener(new ImageClickListener(mgmt, position)) ;

	// Set the line number and name

		TextView lineNo = (TextView) view.findViewById(R.id.line_no);
		// Numbers are one-based: position 0 shows as "1:".
		lineNo.setText(String.valueOf(position+1) + ":");

		TextView line = (TextView) view.findViewById(R.id.line_text);
		line.setText(name) ;

		return view;
	}

	/**
	 * Simple adapter implementation
	 */
	@Override public final int      getCount()                 {  return mgmt.gridAdapter.getCount() ;  }
	/**
	 * Returns the image name rather than the ImageItem the grid adapter returns.
	 */
	@Override public final Object   getItem(int position)      {  return ((ImageItem)mgmt.gridAdapter.getItem(position)).name ;  }
	@Override public final long     getItemId(int position)    {  return 0 ;  }
}
