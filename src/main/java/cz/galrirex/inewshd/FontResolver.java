/*
 * Maps the standard Typeface families to int IDs and back, and reads a font description string for
 * family and style by substring.
 */
package cz.galrirex.inewshd;

import android.graphics.Typeface;

public class FontResolver {

	/**
	 * Identity comparison, so only the shared Typeface constants match. IDs are 1 to 3, and
	 * anything else gives 0, which getFaceById turns into DEFAULT.
	 */
	public static int getFaceId(Typeface font) {
		if (font == Typeface.SANS_SERIF)
			return 1;
		else if (font == Typeface.SERIF)
			return 2;
		else if (font == Typeface.MONOSPACE)
			return 3;
		else
			return 0;
	}
	
	public static Typeface getFaceById(int id) {
		if (id == 1)
			return Typeface.SANS_SERIF;
		else if (id == 2)
			return Typeface.SERIF;
		else if (id == 3)
			return Typeface.MONOSPACE;
		else
			return Typeface.DEFAULT;
	}
	
	public static Typeface getFont(String font) {
		if (font == null || font.length() == 0)
			return Typeface.DEFAULT;
		
		// Matching is case-sensitive. "sans-serif" contains both words and gives SANS_SERIF,
		// "sans" alone gives DEFAULT, and "serif" gives SERIF.
		boolean hasSans = font.contains("sans");
		boolean hasSerif = font.contains("serif");
		
		if (hasSans && hasSerif)
			return Typeface.SANS_SERIF;
		else if (hasSans)
			return Typeface.DEFAULT;
		else if (hasSerif)
			return Typeface.SERIF;
		else if (font.contains("monospace"))
			return Typeface.MONOSPACE;
		else
			return Typeface.DEFAULT;
	}
	
	public static int getFontStyle(String font) {
		if (font == null || font.length() == 0)
			return Typeface.NORMAL;
		
		// "bold italic" gives BOLD_ITALIC; text with neither word gives NORMAL.
		boolean hasBold = font.contains("bold");
		int hasItalic = (font.contains("italic")) ? Typeface.ITALIC : 0;
		
		if (hasBold && hasItalic != 0)
			return Typeface.BOLD_ITALIC;
		else if (hasBold)
			return Typeface.BOLD;
		else if (hasItalic != 0)
			return Typeface.ITALIC;
		else
			return Typeface.NORMAL;
	}

}
