package slideshow;

import android.view.View;
import android.widget.TextView;

import com.fendavio.athome.R;

import java.util.Random;

public final  class TransitionController
{
	/**
	 * Generates and animates a variety of transitions between images.
	 * 
	 */
	public final static String transitionNames[] = {
		   "fade",
	       "slide_up",
	       "slide_down",
	       "slide_left",
	       "slide_right",
	       "none",
	       "random"
	} ;
	
	/**
	 * Only this value triggers the view reset in finishTransition; any other mode just counts down
	 * pending.
	 */
	static final int     MODE_OUT = 0;

	public final Random   random ;

	public BitmapCallback        listener ;

	public boolean        keepVisible = false ;

	/**
	 * Outstanding transitions; set before they start and decremented once per finished animation.
	 */
	public int            pending ;

	public final SlideshowHost host;


	public TransitionController(SlideshowHost host)
	{
		this.host = host ;
		random = new Random() ;
	}

public final void finishTransition(View view, int mode)
{
/*
 * Finish the transition animation.  In OUT transitions clear the text and
 * reset the view, hiding it unless keepVisible is set.  In all cases callback
 * the listener when all requested transitions are complete.
 */
	if (mode == MODE_OUT)
	{
		// Clears offsets and alpha left by slide and fade animations so the view starts neutral
		// when reused.
		view.setTranslationX(0);
		view.setTranslationY(0);
		view.setAlpha(1.0f);

		TextView tv = (TextView) view.findViewById(R.id.title) ;
		if (tv != null)
			tv.setText("");

		if (!keepVisible)
			view.setVisibility(View.GONE);
	}

	// Decremented for every mode, so each started animation must end exactly once or the listener
	// fires early or never.
	pending -- ;
	if (pending <= 0)
	{
		if (listener != null)
			listener.onBitmapLoaded(null);
	}
}

}
