package app.core;

/**
 * A piece of text shown from a point of a {@link Timeline}.
 */
public final class Cue {

	public final CharSequence text;

	public Cue(CharSequence text) {
		this.text = text;
	}
}
