package inews.model;

/**
 * Position and size of a box or item, in percent of its container (x, w of the width; y, h of
 * the height).
 */
public class Size {
	public float x;
	public float y;
	public float w;
	public float h;

	/**
	 * The same rectangle in pixels of a width by height container, as a new Size; this one stays
	 * in percent.
	 */
	public Size percentizeSelf(int width, int height) {
		Size s = new Size();
		s.x = x * width / 100f;
		s.y = y * height / 100f;
		s.w = w * width / 100f;
		s.h = h * height / 100f;
		return s;
	}
}
