/*
 * One click listener that serves two places, chosen by id. owner is the ImageMgmt for id 1 and the
 * ImageGridAdapter for id 2, and it is cast on each click.
 */
package app.tasks;

import android.view.View;

import com.fendavio.athome.R;
import com.fendavio.athome.SS.ImageMgmt;

import slideshow.ImageGridAdapter;

/**
 * id 1: a toolbar tap on the image-management screen switches between the grid and the name
 * list; id 2: a thumbnail click in the image grid opens the full image.
 */
public final class GridClickListener implements View.OnClickListener {
	public final int id;
	public final Object owner;

	public GridClickListener(int id, Object owner) {
		this.id = id;
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (id) {
			case 1:
				ImageMgmt mgmt = (ImageMgmt) owner;
				// Toggles on the shown field that showView sets: from the grid it goes to the
				// list, and from the list or the full image it goes back to the grid.
				mgmt.showView((mgmt.shown == R.id.mgmt_gridview) ? R.id.mgmt_list : R.id.mgmt_gridview);
				break;
			case 2:
				// The cell's tag holds the position it was last bound to.
				((ImageGridAdapter) owner).mgmt.onImageClick((Integer) v.getTag());
				break;
		}
	}
}
