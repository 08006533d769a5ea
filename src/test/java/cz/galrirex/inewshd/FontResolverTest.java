/*
 * Checks that the config's font names map to Android typefaces and style flags, and that a face
 * survives the round trip through its numeric id.
 */
package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config's font names become typefaces and styles, as the boxes and articles apply them. */
@RunWith(RobolectricTestRunner.class)
public class FontResolverTest {

	@Test
	public void configFontNamesMapToFaceAndStyle() {
		assertEquals(Typeface.SANS_SERIF, FontResolver.getFont("sans-serif"));
		// Plain "sans" gives the default face, not SANS_SERIF.
		assertEquals(Typeface.DEFAULT, FontResolver.getFont("sans"));
		assertEquals(Typeface.SERIF, FontResolver.getFont("serif"));
		assertEquals(Typeface.MONOSPACE, FontResolver.getFont("monospace"));
		assertEquals(Typeface.BOLD_ITALIC, FontResolver.getFontStyle("bold italic"));
		// A missing style name falls back to NORMAL.
		assertEquals(Typeface.NORMAL, FontResolver.getFontStyle(null));
		assertEquals(Typeface.SERIF, FontResolver.getFaceById(FontResolver.getFaceId(Typeface.SERIF)));
	}
}
