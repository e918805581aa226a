/*
 * Relays the end of an animation to TransitionController.finishTransition, passing the stored view
 * and a finish mode derived from this listener's own mode number.
 */
package slideshow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimEndListener extends AnimatorListenerAdapter
{
	public final TransitionController  host;
	public final View    view;
	public final int     mode ;

	public AnimEndListener(TransitionController host, View view, int mode)
	{
		this.mode = mode ;
		this.host = host ;
		this.view = view ;
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		int mode = this.mode ;
		View view = this.view ;
		TransitionController host = this.host ;

		// Even modes 0 to 8 finish with 0, the out case that resets translation and alpha, clears
		// the title and hides the view unless keepVisible is set; odd modes and any other value,
		// such as 10 or -1, finish with 1. Every call lowers the host's pending count.
		switch (mode)
		{
		case 0:       host.finishTransition(view, 0); break;

		case 1:       host.finishTransition(view, 1); break;

		case 2:       host.finishTransition(view, 0); break;

		case 3:       host.finishTransition(view, 1); break;

		case 4:       host.finishTransition(view, 0); break;

		case 5:       host.finishTransition(view, 1); break;

		case 6:       host.finishTransition(view, 0); break;

		case 7:       host.finishTransition(view, 1); break;

		case 8:       host.finishTransition(view, 0); break;

		default:      host.finishTransition(view, 1); break;

		}
	}
}
