/*
 * Wraps a W3C DOM element with look-ups of attributes and of direct child elements by tag name;
 * getChild and getChildText are built on getChildren, and deeper descendants are never searched.
 */
package com.melnolin.library.lastfm;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/** Wraps a DOM element with the look-ups the item factories need. */
public class DomElement {
	private final Element e;

	public DomElement(Element e) {
		this.e = e;
	}

	/** Returns the attribute's value, or <code>null</code> if the element has no such attribute. */
	public String getAttribute(String name) {
		// Element.getAttribute gives an empty string for a missing attribute, so hasAttribute is
		// what tells missing from empty.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Returns the text content of the element. */
	public String getText() {
		// getTextContent joins the text of all descendants, not only the element's own text nodes.
		return e.getTextContent();
	}

	/** Returns the first direct child element with the given name, or <code>null</code>. */
	public DomElement getChild(String name) {
		List<DomElement> children = getChildren(name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** Returns the text of the first direct child with the given name, or <code>null</code>. */
	public String getChildText(String name) {
		DomElement child = getChild(name);
		return child == null ? null : child.getText();
	}

	/** Returns the direct child elements with the given name, in document order. */
	public List<DomElement> getChildren(String name) {
		List<DomElement> children = new ArrayList<DomElement>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Text, comment and other non-element nodes are skipped; names are compared exactly,
			// case included.
			if (node instanceof Element && node.getNodeName().equals(name)) {
				children.add(new DomElement((Element) node));
			}
		}
		return children;
	}
}
