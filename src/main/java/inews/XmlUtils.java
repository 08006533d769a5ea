/*
 * Static DOM helpers for building, querying and parsing XML. Lookups come in three kinds:
 * direct-child form (getSingleChildElement, getElementByTagName), descendant form (the Recursive
 * variants), and a dotted path language. For the path language, getElement parses the text through
 * RightValue into a linked chain of Identifier segments and walks down one child level per
 * segment. getString and getElements add a final attribute, text or filter step on top of that
 * walk. Most typed attribute getters fall back to a default when the element is null or the
 * attribute is missing. parseXml builds parsers with external entity and DTD loading switched off
 * where the parser supports it.
 */
package inews;

import cz.galrirex.inewshd.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtils {
	
	/**
	 * Casts every item to Element, so a list that contains text or other non-element nodes raises
	 * ClassCastException. Pass only element-only lists, such as getElementsByTagName results.
	 */
	public static List<Element> Nodelist2list(NodeList list) {
		List<Element> l = new ArrayList<>();
		
		for(int i = 0; i < list.getLength(); i++)
			l.add((Element)list.item(i));
		
		return l;
	}
	
	/**
	 * Appends the new element as the document's root. DOM allows a single root element, so a
	 * second call on the same document throws.
	 */
	public static Element addElement(Document doc, String name) {
		Element e = doc.createElement(name);
		doc.appendChild(e);
		return e;
	}


	/**
	 * Create sub element; the "name" attribute is set only if name is not null.
	 * @param element
	 * @param elementName
	 * @param name	if null, no name attribute is set
	 * @return the new element
	 */
	public static Element addElement(Element element, String elementName, String name) {
		Element e = element.getOwnerDocument().createElement(elementName);
		if(name != null)
			e.setAttribute("name", name);
		element.appendChild(e);
		return e;
	}

	public static Element addElement(Element element, String name) {
		Element e = element.getOwnerDocument().createElement(name);
		element.appendChild(e);
		return e;
	}

	/**
	 * Wrapping the content in a CDATA section keeps characters such as < and & literal in the
	 * output instead of escaping them.
	 */
	public static void addElementWithCDATAContent(Element element, String name, String content) {
		Element e = addElement(element, name);
		CDATASection cdata = e.getOwnerDocument().createCDATASection(content);
		e.appendChild(cdata);
	}


	public static void addElementWithIdAndContent(Element element, String name, String id, String content) {
		Element e = addElement(element, name);
		e.setAttribute("id", id);
		e.setTextContent(content);
	}

	public static Element addTextNode(Element element, String name, String content) {
		Element e = addElement(element, name);
		e.setTextContent(content);
		return e;
	}

	/**
	 * The format is the count followed by each value, all comma-separated: {true, false} becomes
	 * "2,true,false" and an empty array becomes "0". fromStringBooleanArray reads this format
	 * back.
	 */
	public static String asString(boolean[] array) {
		StringBuffer sb = new StringBuffer();
		sb.append(array.length);
		for(boolean b: array) {
			sb.append(",");
			sb.append(b);
		}
		return sb.toString();
	}
	
	/**
	 * Depth-first search using an explicit stack, and the root itself is tested first. Children
	 * are pushed in document order, so the last child is popped first, and the match returned is
	 * not necessarily the first one in document order. Returns null if nothing matches.
	 */
	public static Element findElementRecursive(Element rootElement, String elementName) {
		Stack<Element> s = new Stack<>();
		s.add(rootElement);
		
		while(s.size() > 0) {
			Element e = s.pop();
			if(e.getNodeName().equals(elementName))
				return e;
			
			NodeList children = e.getChildNodes();
			for(int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if(node instanceof Element)
					s.push((Element) node);
			}
		}
		
		return null;
	}
	
	/**
	 * @param ifAttributeName optional, if null: find by name only
	 * @param ifAttributeValue optional, if null: find by name only
	 */
	public static Element findElementRecursive(Element rootElement, String elementName, String ifAttributeName, String ifAttributeValue) {
		Stack<Element> s = new Stack<>();
		s.add(rootElement);
		
		while(s.size() > 0) {
			Element e = s.pop();
			// Filtering needs both attribute arguments. If either is null, only the tag name is
			// compared, exactly as in the two-argument overload.
			if(ifAttributeName != null  &&  ifAttributeValue != null) {
				if(e.getNodeName().equals(elementName))
					if(e.hasAttribute(ifAttributeName))
						if(ifAttributeValue.equals(e.getAttribute(ifAttributeName)))
							return e;
			} else {
				if(e.getNodeName().equals(elementName))
					return e;
			}
			
			NodeList children = e.getChildNodes();
			for(int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if(node instanceof Element)
					s.push((Element) node);
			}
		}
		
		return null;
	}
	
	/**
	 * The first token is the array length. Each later token goes through Boolean.parseBoolean, so
	 * anything except "true" in any letter case reads as false. Too few tokens throw
	 * NoSuchElementException, and extra tokens are ignored.
	 */
	public static boolean[] fromStringBooleanArray(String s) {
		StringTokenizer st = new StringTokenizer(s, ",");
		boolean array[] = new boolean[Integer.parseInt(st.nextToken())];
		for(int i = 0; i < array.length; i++)
			array[i] = Boolean.parseBoolean(st.nextToken());
		return array;
	}
	
	/**
	 * A null element or a missing attribute gives null, unlike the String overload. The Object
	 * parameter accepts any value whose toString is the attribute name, such as an enum constant.
	 */
	public static String getAttribute(Element element, Object attributeName) {
		if(element == null)
			return null;
		
		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return element.getAttribute(_attributeName);
		return null;
	}


	/**
	 * DOM getAttribute returns an empty string, not null, when the attribute is missing.
	 */
	public static String getAttribute(Element element, String attributeName) {
		return element.getAttribute(attributeName);
	}

	public static boolean getAttributeBool(Element element, Object attributeName) {
		return getAttributeBool(element, attributeName, false);
	}
	
	/**
	 * Presence is decided by hasAttribute. A present value is parsed by Tools.parseBool, even if
	 * it is empty.
	 */
	public static boolean getAttributeBool(Element element, Object attributeName, boolean defaultValue) {
		if(element == null)
			return defaultValue;

		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return Tools.parseBool(element.getAttribute(_attributeName));
		return defaultValue;
	}

	/**
	 * A null element or a missing attribute gives 0. A value that is not an integer in -128..127
	 * throws NumberFormatException.
	 */
	public static byte getAttributeByte(Element element, Object attributeName) {
		if(element == null)
			return 0;

		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return Byte.parseByte(element.getAttribute(_attributeName));
		return 0;

	}
	
	public static float getAttributeFloat(Element element, Object attributeName) {
		if(element == null)
			return 0;

		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return Float.parseFloat(element.getAttribute(_attributeName));
		return 0;

	}
	
	public static float getAttributeFloat(Element element, Object attributeName, float defaultValue) {
		if(element == null)
			return defaultValue;

		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return Float.parseFloat(element.getAttribute(_attributeName));
		return defaultValue;

	}
	
	/**
	 * Unlike the byte and float getters, there is no null check on the element.
	 */
	public static int getAttributeInt(Element element, Object attributeName) {
		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return Integer.parseInt(element.getAttribute(_attributeName));
		return 0;
	}
	

	/**
	 * A missing attribute yields "", which Integer.parseInt rejects with NumberFormatException.
	 */
	public static int getAttributeInt(Element element, String attributeName) {
		return Integer.parseInt(element.getAttribute(attributeName));
	}

	public static int getAttributeInt(Element element, String attributeName, int defaultValue) {
		String s = element.getAttribute(attributeName);
		// Since DOM returns "" for a missing attribute, this test covers both a missing and an
		// empty attribute.
		if(s == null  ||  s.length() == 0)
			return defaultValue;
		return Integer.parseInt(s);
	}

	public static int getAttributeIntHex(Element element, Object attributeName) {
		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return Tools.parseHex(element.getAttribute(_attributeName));
		return 0;
	}

	public static int getAttributeOpaqueHexColor(Element element, Object attributeName) {
		String _attributeName = attributeName.toString();
		if(element.hasAttribute(_attributeName))
			return Tools.parseOpaqueHexColor(element.getAttribute(_attributeName));
		// Default is the ARGB value with full alpha and zero colour channels.
		return 0xFF000000;
	}
	
	/**
	 * @return attribute value or default value if the attribute is missing
	 */
	public static String getAttributeOpt(Element element, String attributeName, String defaultValue) {
		if(element.hasAttribute(attributeName))
			return element.getAttribute(attributeName);
		return defaultValue;
	}

	public static boolean getBool(Element currentLevel, String name) {
		// Goes through getString, so name may be a dotted path or an attribute name. A value that
		// cannot be found reaches Tools.parseBool as null.
		return Tools.parseBool(getString(currentLevel, name));
	}

	public static List<Element> getChildElements(Element element) {
		// A null name matches every element child.
		return getElementByTagName(element, null);
	}
	/**
	 * Attributes come first in the result when ATTRIBUTE_NODE is requested, followed by matching
	 * child nodes in document order. For example, [ATTRIBUTE_NODE, TEXT_NODE] returns all
	 * attributes, then the text children. Types are matched by their boxed Short value.
	 */
	public static List<Node> getChildNodesByType(Element element, List<Short> nodeTypes) {
		List<Node> list = new ArrayList<>();
		
		if(nodeTypes.contains(Node.ATTRIBUTE_NODE)) {
			NamedNodeMap nodeMap = element.getAttributes();
			for(int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				list.add(node);
			}
		}
		
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(nodeTypes.contains(node.getNodeType()))
				list.add(node);
		}
		return list;
	}

	public static List<Node> getChildNodesByType(Element element, short nodeType) {
		List<Node> list = new ArrayList<>();
		
		// Attributes are not among getChildNodes, which is why they get a separate branch.
		if(Node.ATTRIBUTE_NODE == nodeType) {
			NamedNodeMap nodeMap = element.getAttributes();
			for(int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				list.add(node);
			}
		} else {
			NodeList nodeList = element.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if(node.getNodeType() == nodeType)
					list.add(node);
			}
		}
		return list;
	}

	public static Element getElement(Element element, String path) {
		return getElement(element, path, false);
	}

	/**
	 * Resolves the path one child level per dot-separated segment, starting from input_element. A
	 * plain name takes the first child with that tag, and name[n] takes the n-th such child,
	 * counted from 0. name[attr=value] and name{attr=value} take the first such child whose
	 * attribute equals value. Example: "items.item[1].price" picks the items child, then its
	 * second item child, then that item's first price child.
	 */
	public static Element getElement(Element input_element, String path, boolean must_be_present) {
		Element element = input_element;
		
		// An empty path gives null when must_be_present is set and the input element otherwise,
		// while "." always gives the input.
		if(path == null  ||  path.length() == 0) {
			if(must_be_present)
				return null;
			return input_element;
		}
		if(".".equals(path))
			return input_element;
		
		RightValue rightValue = new RightValue(path);
		Identifier p = rightValue.rightSide;
		
		// This check runs after parsing, so a malformed path fails before a null input is
		// reported.
		if(input_element == null)
			throw new IllegalArgumentException("input element is null");
		
		for( ; p != null; p = p.next) {
			if(p.array) {
				List<Element> expList = getElementByTagName(element, p.name);
				// An index past the end either throws or returns null, depending on
				// must_be_present.
				if(p.arrayIndex >= expList.size())
					if(must_be_present)
						throw new RuntimeException("index out of range: " + p.arrayIndex +
								" in " + rightValue.wholeRightSide);
					else
						return null;
				element = expList.get(p.arrayIndex);
			} else {
				if(p.podName != null) {
					List<Element> expList = getElementByTagName(element, p.name);
					// Reset to null so that an attribute filter matching no child is caught by the
					// check below.
					element = null;
					for(Element tmp: expList)
						if(tmp.hasAttribute(p.podName))
							if(p.podValue.equals(tmp.getAttribute(p.podName))) {
								element = tmp;
								break;
							}
					if(element == null) {
						if(must_be_present)
							throw new RuntimeException("value not found for '" + p.podName + "~" + p.podValue +
									"' in " + rightValue.wholeRightSide);
						else
							return null;
					}
				} else {
					element = getSingleChildElement(element, p.name);
					if(element == null) {
						if(must_be_present)
							throw new RuntimeException("value not found: " + p.name +
									" in " + rightValue.wholeRightSide);
						else
							return null;
					}
				}
			}
		}
		return element;
	}
	
	public static List<Element> getElementByTagName(Element element, Object name) {
		return getElementByTagName(element, name.toString());
	}

	public static List<Element> getElementByTagName(Element element, String name) {
		List<Element> list = new ArrayList<>();
		
		NodeList rootChildren = element.getChildNodes();
		for(int i = 0; i < rootChildren.getLength(); i++) {
			Node node = rootChildren.item(i);
			if(node instanceof Element)
				if(name == null  ||  node.getNodeName().equals(name))
					list.add((Element) node);
		}
		
		return list;
	}
	

	public static List<Element> getElementByTagNameRecursive(Element element, Object name) {
		List<Element> list = new ArrayList<>();
		
		NodeList nodes = element.getElementsByTagName(name.toString());
		for(int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			list.add((Element) node);
		}
		
		return list;
	}

	public static List<Element> getElementByTagNameRecursive(Element element, String name) {
		List<Element> list = new ArrayList<>();
		
		NodeList nodes = element.getElementsByTagName(name);
		for(int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			list.add((Element) node);
		}
		
		return list;
	}

	/**
	 *  sequence of names for path
	 * @param element
	 * @param path
	 * @return null if any element is not found
	 */
	public static Element getElementForPath(Element element, Object... path) {
		// The array read and the lookup both sit inside the try. An empty path, a null element or
		// a missing step therefore all return null instead of throwing. Each step takes the first
		// direct child of that name: (root, "a", "b") yields the first b under the first a.
		int i = 0;
		do {
			try {
				element = getSingleChildElement(element,  path[i]);
			} catch(Exception e) {
				return null;
			}
			i++;
		} while(i < path.length);
		return element;
	}
	
	public static List<Element> getElements(Element element, String cssPath) {
		// Splits at the last dot. The part before it is resolved with getElement, and the part
		// after it selects among that element's children. cssPath must contain a dot, because
		// otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
		int lastDotIndex = cssPath.lastIndexOf('.');
		String path = cssPath.substring(0, lastDotIndex);
		String elementExp = cssPath.substring(lastDotIndex + 1);
		
		element = getElement(element, path, false);
		
		if(elementExp.indexOf('{') == -1) {
			return getElementByTagName(element, elementExp);
		} else {
			List<Element> result = new ArrayList<>();
		
			// Tokenising on "{=}" turns "item{type=main}" into "item", "type", "main", and
			// "item{+price}" into "item", "+price".
			StringTokenizer st = new StringTokenizer(elementExp, "{=}");
			
			List<Element> parents = getElementByTagName(element,  st.nextToken());
			String secondPathPart = st.nextToken();
			// The "+" form keeps each parent that has at least one child element with that name.
			// The break ensures each parent is added only once.
			if(secondPathPart.startsWith("+")) {
				String subElement = secondPathPart.substring(1);
				for(Element e: parents) {
					NodeList subElements = e.getChildNodes();
					for(int i = 0; i < subElements.getLength(); i++) {
						Node node = subElements.item(i);
						if(node instanceof Element)
							if(subElement.equals(node.getNodeName())) {
								result.add(e);
								break;
							}
					}
				}
			} else {
				// Keeps the parents whose attribute equals the value exactly; parents without the
				// attribute are skipped.
				String attName = secondPathPart;
				String attValue = st.nextToken();
				for(Element e: parents) {
					if(e.hasAttribute(attName))
						if(attValue.equals(e.getAttribute(attName)))
							result.add(e);
				}
			}
			
			return result;
		}
	}

	public static Element getFirstChildElement(Element element) {
		NodeList nodes = element.getChildNodes();
		if(nodes.getLength() == 0)
			return null;
		
		// Skips text, comment and other non-element nodes; returns null if the element has no
		// element child.
		for(int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if(node instanceof Element)
				return (Element) node;
		}
		return null;
	}


	public static int getOpaqueColor(Element currentLevel, String name) {
		String s = getString(currentLevel, name);
		// Throws, naming the key, when the value is missing instead of returning a default.
		if(s == null)
			throw new RuntimeException(name + " = null");
		return Tools.parseOpaqueHexColor(s);
	}

	public static Element getSingleChildElement(Element element, Object name) {
		return getSingleChildElement(element, name.toString());
	}
	public static Element getSingleChildElement(Element element, String name) {
		if(name == null)
			throw new IllegalArgumentException("name must be specified");
		NodeList nodes = element.getChildNodes();
		if(nodes.getLength() == 0)
			return null;
		
		// Searches direct children only and returns the first element with a matching tag. Deeper
		// descendants are never looked at.
		for(int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if(node instanceof Element)
				if(node.getNodeName().equals(name))
					return (Element) node;
		}
		return null;
	}

	public static Element getSingleChildElementRecursive(Element element, Object name) {
		// DOM getElementsByTagName lists every descendant in document order, excluding the element
		// itself, so this returns the first match at any depth.
		NodeList nodes = element.getElementsByTagName(name.toString());
		if(nodes.getLength() == 0)
			return null;
		
		return (Element) nodes.item(0);
	}
	
	public static String getString(Element element, String nodeName) {
		return getString(element, nodeName, null);
	}

	/**
	 * @param nodeName supports complex path name, not only node name; node name can be attribute name
	 */
	public static String getString(Element element, String nodeName, String defaultValue) {
		Element connection_parent = element;
		// The text after the last dot is the final name and the text before it is a path. For
		// "a.b.title", "a.b" is resolved with getElement and "title" is then looked up on the
		// result.
		int lastDotIndex = nodeName.lastIndexOf('.');
		if(lastDotIndex != -1) {
			String path = nodeName.substring(0, lastDotIndex);
			nodeName = nodeName.substring(lastDotIndex + 1);
			connection_parent = getElement(element, path, false);
		}
		if(connection_parent != null) {
			// "#" returns the whole text content of the resolved element.
			if("#".equals(nodeName))
				return connection_parent.getTextContent();
			
			// An attribute takes precedence over a child element with the same name.
			if(connection_parent.hasAttribute(nodeName))
				return connection_parent.getAttribute(nodeName);
			
			Element e = XmlUtils.getSingleChildElement(connection_parent, nodeName);
			if(e != null) {
				return e.getTextContent();
			}
		}
		
		// The default is returned when the path does not resolve or when neither an attribute nor
		// a child element of that name exists.
		return defaultValue;
	}

	public static String getSubNodeValue(Element element, String name) {
		// Throws NullPointerException when the child is missing; getSubNodeValueOpt returns null
		// instead.
		return getSingleChildElement(element, name).getTextContent();
	}

	public static int getSubNodeValueInt(Element element, String name) {
		return Integer.parseInt(getSingleChildElement(element, name).getTextContent());
	}

	public static String getSubNodeValueOpt(Element element, String name) {
		Element e = getSingleChildElement(element, name);
		if(e != null)
			return e.getTextContent();
		
		return null;
	}

	public static String getTextContent(Element e) {
		return e.getTextContent();
	}

	public static Document newDoc() throws ParserConfigurationException {
		// Only creates an empty document and parses nothing, so the plain factory is used.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public static Document parseXml(File file) throws SAXException, IOException, ParserConfigurationException {
		return newParserFactory().newDocumentBuilder().parse(file);
	}

	public static Document parseXml(InputStream is) throws SAXException, IOException, ParserConfigurationException {
		return newParserFactory().newDocumentBuilder().parse(is);
	}

	/**
	 * Turns off fetching of external general and parameter entities, loading of external DTDs, and
	 * XInclude processing for documents read by parseXml.
	 */
	private static DocumentBuilderFactory newParserFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		return factory;
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			// A parser that does not know a feature throws here. Catching that lets factory
			// creation go on with the remaining settings.
			factory.setFeature(feature, value);
		} catch(ParserConfigurationException e) {
			// feature not known to this parser implementation
		}
	}

	public static void setAttribute(Element element, String name, float f) {
		// Values are stored in their standard string forms: 1.5f as "1.5", 7 as "7", true as
		// "true".
		element.setAttribute(name, Float.toString(f));
	}

	public static void setAttribute(Element element, String name, int i) {
		element.setAttribute(name, Integer.toString(i));
	}

	public static void setAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}

	public static void setAttribute(Element element, String name, boolean b) {
		element.setAttribute(name, Boolean.toString(b));
	}


	/**
	 * One dot-separated path segment. next links to the following segment, and the last segment's
	 * next is null.
	 */
	static class Identifier {
		String name;
		boolean array;
		int arrayIndex;
		Identifier next;
		String podName, podValue;
		
		/* detect patterns
		 * name[index], name[attr=value], name[attr~value], name{attr=value}
		 */
		public void detectArray() {
			// Keeps the unparsed text for the syntax error message, since name is overwritten
			// below.
			String orig_name = name;
			int index = name.indexOf("[");
			if(index != -1) {
				// The delimiters strip the brackets: "item[2]" gives "item", "2", and
				// "item[type~main]" gives "item", "type", "main", with ~ and = treated alike.
				StringTokenizer st = new StringTokenizer(name, "[~=]");
				// With neither ~ nor = inside the brackets, the content is read as a 0-based child
				// index.
				if(name.indexOf('~') == -1  &&  name.indexOf('=') == -1) {
					name = st.nextToken();
					String index_value = st.nextToken();
					arrayIndex = Integer.parseInt(index_value);
					array = true;
				} else {
					name = st.nextToken();
					podName = st.nextToken();
					podValue = st.nextToken();
				}
			} else if(name.indexOf('{') != -1) {
				if(array)
					throw new RuntimeException("syntax error: " + orig_name);
				// Braces give the same attribute filter as brackets, but never an index.
				StringTokenizer st = new StringTokenizer(name, "{~=}");
				name = st.nextToken();
				podName = st.nextToken();
				podValue = st.nextToken();
			}			
		}
	}

	/**
	 * Parses a dotted path into the Identifier chain that getElement walks.
	 */
	static class RightValue {
		String wholeRightSide;
		Identifier rightSide;
		
		public RightValue(String rightSide) {
			this.wholeRightSide = rightSide;
			// Each token is trimmed, and StringTokenizer skips empty tokens, so "a . b" and "a..b"
			// both give segments "a" and "b".
			StringTokenizer st = new StringTokenizer(rightSide, ".");
			
			Identifier p = new Identifier();
			this.rightSide = p;
			for( ; st.hasMoreTokens(); ) {
				p.name = st.nextToken().trim();
				p.detectArray();
				
				// A new segment is created only when another token follows, so the chain never
				// ends in an empty segment.
				if(st.hasMoreTokens()) {
					p.next = new Identifier();
					p = p.next;
				}
			}
			if(this.rightSide.next != null)
				this.rightSide.next.detectArray();
		}
	}
}
