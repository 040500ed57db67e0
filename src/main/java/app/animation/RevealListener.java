package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Forwards the animator's start and end callbacks to the widget's reveal start and end.
 */
public final class RevealListener extends AnimatorListenerAdapter {
	
	public final RevealWidget callback;
	
	/**
	 * The constructor for the listener.
	 *
	 * @param callback The {@link RevealWidget} object which controls the reveal effect.
	 */
	public RevealListener(RevealWidget callback) {
		// Kept for the listener's lifetime; every callback goes to it.
		this.callback = callback;
	}

	/**
	 * Calls the necessary methods of the {@link RevealWidget} object, to signal that the reveal
	 * <em>has ended</em>.
	 *
	 * @param animator The object which controls the animation in this listener.
	 */
	@Override
	public void onAnimationEnd(Animator animator) {
		this.callback.onRevealEnd();
	}
	
	/**
	 * Calls the necessary methods of the {@link RevealWidget} object, to signal that the reveal
	 * <em>has started</em>.
	 *
	 * @param animator The object which controls the animation in this listener.
	 */
	@Override
	public void onAnimationStart(Animator animator) {
		this.callback.onRevealStart();
	}
}
