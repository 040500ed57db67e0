package app.animation;

import android.animation.TypeEvaluator;
import android.util.Property;

/**
 * A view that shows only a circle of itself, given by its {@link RevealInfo}; {@link RevealAnimator}
 * animates that circle and {@link RevealListener} reports the animation's start and end.
 */
public interface RevealWidget {

	/**
	 * The current circle, or null if none was set.
	 */
	RevealInfo getRevealInfo();

	void setRevealInfo(RevealInfo revealInfo);

	void onRevealStart();

	void onRevealEnd();

	/**
	 * Centre and radius of the revealed circle.
	 */
	final class RevealInfo {

		public final float centerX;
		public final float centerY;
		public final float radius;

		public RevealInfo(float centerX, float centerY, float radius) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius = radius;
		}
	}

	/**
	 * The widget's {@link RevealInfo} as an animatable property.
	 */
	final class RadiusProperty extends Property<RevealWidget, RevealInfo> {

		public static final RadiusProperty INSTANCE = new RadiusProperty();

		private RadiusProperty() {
			super(RevealInfo.class, "revealInfo");
		}

		@Override
		public RevealInfo get(RevealWidget widget) {
			return widget.getRevealInfo();
		}

		@Override
		public void set(RevealWidget widget, RevealInfo value) {
			widget.setRevealInfo(value);
		}
	}

	/**
	 * Moves centre and radius linearly from the start circle to the end circle.
	 */
	final class InfoEvaluator implements TypeEvaluator<RevealInfo> {

		public static final InfoEvaluator INSTANCE = new InfoEvaluator();

		private InfoEvaluator() {
		}

		@Override
		public RevealInfo evaluate(float fraction, RevealInfo start, RevealInfo end) {
			return new RevealInfo(
				start.centerX + fraction * (end.centerX - start.centerX),
				start.centerY + fraction * (end.centerY - start.centerY),
				start.radius + fraction * (end.radius - start.radius));
		}
	}
}
