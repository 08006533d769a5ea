package de.zalrevex.inews.util;

/**
 * A value set later than the listener that reads it was made (e.g. the dialog a button of the
 * same dialog dismisses).
 */
public class Holder<T> {
	private T value;

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
