package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimator {

	/**
	 * Factory method to create a reveal {@link Animator}.
	 *
	 * @param revealView The object which will be shown in this animation.
	 * @param hiddenX The x coordinate of the center of the reveal.
	 * @param hiddenY The y coordinate of the center of the reveal.
	 * @param showRadius The radius of the circular porthole that will be shown in the end of the
	 *                   animation.
	 *
	 * @return The {@link Animator} that can create the reveal effect.
	 */
	public static Animator createReveal(final RevealWidget revealView,
									 final float hiddenX, final float hiddenY, final float showRadius) {
		
		// Animates the widget's reveal info toward the target centre and radius. Below Lollipop
		// this is the whole effect.
		final ObjectAnimator anim = ObjectAnimator.ofObject(
			revealView,
			RevealWidget.RadiusProperty.INSTANCE,
			RevealWidget.InfoEvaluator.INSTANCE,
			new RevealWidget.RevealInfo(hiddenX, hiddenY, showRadius)
		);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return anim;
		
        // The circular reveal starts from the widget's current radius, so reveal info must be set
        // beforehand.
        final RevealWidget.RevealInfo info = revealView.getRevealInfo();
        if (info == null)
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        
        final float hiddenRadius = info.radius;
		
		// Animate the reveal effect.
        final Animator revealAnim = ViewAnimationUtils.createCircularReveal((View) revealView,
                (int) hiddenX, (int) hiddenY, hiddenRadius, showRadius);
		
		final AnimatorSet set = new AnimatorSet();
		// Both animators start together under one returned set.
		set.playTogether(anim, revealAnim);
		return set;
	}

}
