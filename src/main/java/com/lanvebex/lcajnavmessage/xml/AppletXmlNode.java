/*
 * Keeps a light in-memory copy of an XML element tree, built by hand or from a DOM parse, and
 * writes it back as text. Attribute names are kept in a Vector for their order and values in a
 * Hashtable, and setAttr keeps the two in step. Children are a Vector of nodes and text is one
 * optional string. Parsing turns a DOM Element into this tree recursively, while toString walks
 * the tree to produce compact or indented XML with escaped values.
 */
package com.lanvebex.lcajnavmessage.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML element: tag, attributes in document order, child elements and text content.
 */
public class AppletXmlNode {

    protected String    _tag;
    /**
     * Holds each attribute name once, in the order it was first set; write emits attributes in
     * this order.
     */
    protected Vector    _attrNames = new Vector();
    protected Hashtable _attrs     = new Hashtable();
    protected Vector    _children  = new Vector();
    /**
     * Null means no text; write then emits a self-closing tag if there are also no children.
     */
    protected String    _content   = null;

    public AppletXmlNode(String tag) {
        _tag = tag;
    }

    /**
     * Parses an XML document with the JDK's parser; null when it is not well-formed.
     */
    public static AppletXmlNode createNode(String xml) {
        try {
            // The string is turned into UTF-8 bytes so the stream parser below does the work; a
            // null string throws and is caught, giving null.
            return createNode(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static AppletXmlNode createNode(InputStream in) {
        try {
            // The default factory is not namespace aware, so tags keep any prefix as written.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            return createNode(root);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static AppletXmlNode createNode(Element element) {
        AppletXmlNode node = new AppletXmlNode(element.getTagName());
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            node.setAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        StringBuffer text = null;
        NodeList kids = element.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node kid = kids.item(i);
            if (kid instanceof Element) {
                node.addChild(createNode((Element) kid));
            } else if (kid.getNodeType() == Node.TEXT_NODE || kid.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Text and CDATA pieces are joined into one string, including pieces split apart
                // by child elements. Comments and processing instructions are dropped.
                text = (text == null) ? new StringBuffer() : text;
                text.append(kid.getNodeValue());
            }
        }
        // Whitespace between child elements is layout, not content.
        if (text != null && !(node._children.size() > 0 && text.toString().trim().length() == 0)) {
            node._content = text.toString();
        }
        return node;
    }

    public String getTag() {
        return _tag;
    }

    public String getAttr(String name, String def) {
        String value = (String) _attrs.get(name);
        return (value == null) ? def : value;
    }

    public boolean attrIs(String name, String value) {
        // Calls equals on the given value, so a missing attribute gives false, but a null value
        // throws.
        return value.equals(_attrs.get(name));
    }

    public void setAttr(String name, String value) {
        // Setting an existing name replaces its value but keeps its first position in the output.
        if (!_attrNames.contains(name)) {
            _attrNames.addElement(name);
        }
        _attrs.put(name, value);
    }

    public String getContent() {
        return _content;
    }

    public void setContent(String content) {
        _content = content;
    }

    public void addChild(AppletXmlNode child) {
        _children.addElement(child);
    }

    public Enumeration getChildren() {
        return _children.elements();
    }

    public Vector getChildren(String tag) {
        return getChildren(tag, null, null);
    }

    /**
     * Child elements with this tag; with an attribute name, only those where the attribute has
     * this value, or, for a null value, where it is present.
     */
    public Vector getChildren(String tag, String attr, String value) {
        Vector result = new Vector();
        for (int i = 0; i < _children.size(); i++) {
            AppletXmlNode child = (AppletXmlNode) _children.elementAt(i);
            Object attrValue = (attr == null) ? null : child._attrs.get(attr);
            if (child._tag.equals(tag)
                && (attr == null || (value == null ? attrValue != null : value.equals(attrValue)))) {
                result.addElement(child);
            }
        }
        return result;
    }

    public AppletXmlNode getChildNode(String tag) {
        Vector children = getChildren(tag);
        // The first match in child order, or null when there is none.
        return children.isEmpty() ? null : (AppletXmlNode) children.firstElement();
    }

    public int getChildCount(String tag) {
        return getChildren(tag).size();
    }

    public AppletXmlNode getFirstChild() {
        return _children.isEmpty() ? null : (AppletXmlNode) _children.firstElement();
    }

    public String toString() {
        // Compact form: no declaration, no line breaks, no indentation.
        return toString(false, false, "");
    }

    /**
     * Writes the element as XML, with an XML declaration when header is set, and one element a
     * line, nested by indent, when pretty is set.
     */
    public String toString(boolean header, boolean pretty, String indent) {
        StringBuffer out = new StringBuffer();
        if (header) {
            out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            if (pretty) out.append('\n');
        }
        // The margin starts empty and each level adds indent once; with pretty and an indent of
        // two spaces, a grandchild starts with four spaces.
        write(out, pretty, "", indent);
        return out.toString();
    }

    private void write(StringBuffer out, boolean pretty, String margin, String indent) {
        out.append(margin).append('<').append(_tag);
        for (int i = 0; i < _attrNames.size(); i++) {
            String name = (String) _attrNames.elementAt(i);
            out.append(' ').append(name).append("=\"").append(escape((String) _attrs.get(name))).append('"');
        }
        // An element with neither children nor content is written self-closing, as <a/>; content
        // that is an empty string still gives <a></a>.
        if (_children.isEmpty() && _content == null) {
            out.append("/>");
        } else {
            out.append('>');
            // Content is written before every child, so text between children does not keep its
            // place: <a>x<b/>y</a> parsed and written gives <a>xy<b/></a>.
            if (_content != null) out.append(escape(_content));
            for (int i = 0; i < _children.size(); i++) {
                if (pretty) out.append('\n');
                ((AppletXmlNode) _children.elementAt(i)).write(out, pretty, pretty ? margin + indent : "", indent);
            }
            // The closing tag goes on its own line only after children; an element with text only
            // stays on one line.
            if (pretty && !_children.isEmpty()) out.append('\n').append(margin);
            out.append("</").append(_tag).append('>');
        }
    }

    /**
     * Escapes <, > and &, and the double quote that delimits attribute values. Carriage returns
     * become a character reference, so a parser reading the output keeps them instead of
     * normalising them to line feeds.
     */
    private static String escape(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':  out.append("&lt;"); break;
                case '>':  out.append("&gt;"); break;
                case '&':  out.append("&amp;"); break;
                case '"':  out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }
}
