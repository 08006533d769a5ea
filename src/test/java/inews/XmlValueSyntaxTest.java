/*
 * Parses small XML snippets with the JDK DOM parser and passes the root element to XmlUtils and
 * Tools. The tests check how booleans, colours and sizes are read from attribute values. They also
 * check the defaults given for missing or unreadable values.
 */
package inews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.galrirex.inewshd.Tools;

import inews.model.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/** The value syntax of the config and layout XML, as XmlUtils and NewsSite read it through Tools. */
@RunWith(RobolectricTestRunner.class)
public class XmlValueSyntaxTest {

    /**
     * Returns the root element of the given XML text, parsed as UTF-8.
     */
    private static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void booleansAcceptTrueAndYes() throws Exception {
        // Matching ignores case ("YES" counts), and "1" is not read as true.
        Element e = element("<share a='true' b='YES' c='false' d='1'/>");
        assertTrue(XmlUtils.getAttributeBool(e, "a"));
        assertTrue(XmlUtils.getAttributeBool(e, "b"));
        assertFalse(XmlUtils.getAttributeBool(e, "c"));
        assertFalse(XmlUtils.getAttributeBool(e, "d"));
        // The third argument is returned when the attribute is absent.
        assertTrue(XmlUtils.getAttributeBool(e, "missing", true));
    }

    @Test
    public void coloursAreOpaqueFromHashOr0x() throws Exception {
        // Hex may follow "#" or "0x", in either letter case.
        Element e = element("<background a='#1A2B3C' b='0x1a2b3c' c='#801A2B3C' d='blue'/>");
        assertEquals(0xFF1A2B3C, XmlUtils.getAttributeOpaqueHexColor(e, "a"));
        assertEquals(0xFF1A2B3C, XmlUtils.getAttributeOpaqueHexColor(e, "b"));
        // An eight-digit value keeps its colour but loses its alpha: #801A2B3C gives 0xFF1A2B3C.
        assertEquals(0xFF1A2B3C, XmlUtils.getAttributeOpaqueHexColor(e, "c"));
        assertEquals(0xFF000000, XmlUtils.getAttributeOpaqueHexColor(e, "missing"));
        // Missing and unreadable values both give opaque black.
        assertEquals(0xFF000000, XmlUtils.getAttributeOpaqueHexColor(e, "d"));
        // A null value gives the fallback passed in.
        assertEquals(0xFFFFFFFF, Tools.parseOpaqueHexColor(null, 0xFFFFFFFF));
    }

    @Test
    public void sizesTakeNumbersWithOrWithoutPx() throws Exception {
        // A "px" suffix and leading spaces are dropped; width and height land in w and h.
        Size size = Tools.parseSize(element("<size x='10px' y='2.5' width='100' height=' 40px'/>"));
        assertEquals(10f, size.x, 0f);
        assertEquals(2.5f, size.y, 0f);
        assertEquals(100f, size.w, 0f);
        assertEquals(40f, size.h, 0f);
        // An absent height comes out as 0.
        assertEquals(0f, Tools.parseSize(element("<size width='50'/>")).h, 0f);
    }
}
