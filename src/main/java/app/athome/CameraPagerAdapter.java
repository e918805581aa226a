/*
 * Backs a ViewPager of camera views held in the views list, which is filled elsewhere. Page p
 * shows views[p + 1], so index 0 of the list is never a page. The constructor records the pager's
 * and the screen's size and the arrow views for other code to read; this class does nothing with
 * them itself.
 */
package app.athome;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendavio.athome.MainActivity;

import java.util.ArrayList;

//======================================================================
//* CameraPagerAdapter.java
//----------------------------------------------------------------------
final public class CameraPagerAdapter extends PagerAdapter {
   //----------------------------------------------------------------------
   // constructor
   //----------------------------------------------------------------------
   public CameraPagerAdapter(MainActivity activity, ViewPager p, View left, View right) {
      host = activity;
      pager = p;
      leftArrow = left;
      rightArrow = right;

      // These are layout parameters, not measured sizes, so either value may be MATCH_PARENT (-1)
      // or WRAP_CONTENT (-2) rather than pixels.
      ViewGroup.LayoutParams layout = pager.getLayoutParams();
      pagerWidth = layout.width;
      pagerHeight = layout.height;
      AppUtil.log("pager initial - " + pagerWidth + "x" + pagerHeight, 64);

      // System metrics describe the whole display, not this window or the pager.
      DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
      screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;

      views = new ArrayList<>();
   }

   //----------------------------------------------------------------------
   // destroyItem -- remove the view at the specified position
   //----------------------------------------------------------------------
   @Override
   public void destroyItem(ViewGroup container, int position, View item) {
      AppUtil.log("camera adapter remove view " + position + "1", 64);
      // Removes exactly the view that instantiateItem returned for this page, since that view is
      // the page's key object.
      container.removeView(item);
   }

   //----------------------------------------------------------------------
   // getPageCount -- return the number of views used, less one
   //----------------------------------------------------------------------
   @Override
   public int getPageCount() {
      // With views holding the skipped index 0, a list of 4 views gives 3 pages.
      return views.size() - 1;
   }

   //----------------------------------------------------------------------
   // getCount -- return the number of cameras
   //----------------------------------------------------------------------
   public int getCount() {
      return views.size();
   }

   //----------------------------------------------------------------------
   // instantiateItem -- page position shows camera position + 1
   //----------------------------------------------------------------------
   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      // Offset by one, so page 0 shows views[1] and page 2 shows views[3].
      View view = views.get(position + 1).view;
      // A camera the dialog has just added has no view until the panel is rebuilt.
      if (view != null)
         container.addView(view);
      // The view itself is the key object; ViewPager passes it back to destroyItem.
      return view;
   }

   //----------------------------------------------------------------------
   // data
   //----------------------------------------------------------------------
   public final MainActivity host;
   public final ViewPager pager;
   public final View leftArrow;
   public final View rightArrow;
   public final int pagerWidth;
   public final int pagerHeight;
   public final int screenWidth;
   /**
    * Index 0 is never shown as a page (see instantiateItem).
    */
   public final ArrayList<CameraView> views;
   /**
    * Starts on the first page.
    */
   public int position = 0;
}
