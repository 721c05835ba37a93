/*
 * Builds an XML DOM tree under one root element and writes it with Android's XmlSerializer, either
 * to a file or to a string. A constructor creates the root in the caller's empty Document.
 * createChildNode makes elements that the caller attaches itself. generate and toString then walk
 * the tree from root with the same recursive writer, giving indented UTF-8.
 */
package lib.pn.android.core.parser;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlSerializer;

/**
 * A class for generating xml document.
 *
 */
public class XmlBuilder {
	/**
	 * Owns every node made here; nodes created by another Document could not be appended under
	 * root.
	 */
	private Document doc;
	private Element root;
	
	/**
	 * XmlBuilder constructor.
	 *
	 * @param doc Empty Document for generate xml contents
	 * @param rootTagName Root tag name
	 */
	public XmlBuilder(Document doc, String rootTagName) {
		this.doc = doc;
		root = this.doc.createElement(rootTagName);
		this.doc.appendChild(root);
	}
	
	/**
	 * Copies each map entry onto the root as an attribute. HashMap has no fixed iteration order,
	 * so the attribute order in the output is not fixed either.
	 */
	public XmlBuilder(Document doc, String rootTagName, HashMap<String, String> attrList) {
		this.doc = doc;
		root = this.doc.createElement(rootTagName);
		
		Set<Map.Entry<String, String>> entries = attrList.entrySet();
		
		for(Iterator<Map.Entry<String, String>> itr=entries.iterator(); itr.hasNext(); ) {
			Map.Entry<String, String> entry = itr.next();
			root.setAttribute(entry.getKey(), entry.getValue());
		}
		this.doc.appendChild(root);
	}
	
	public Node getRoot() {
		return root;
	}
	
	/**
	 * Returns the new element without attaching it; the caller appends it, for example to
	 * getRoot(). A null nodeValue gives an empty element, and isCdata is then ignored.
	 */
	public Node createChildNode(String nodeName, String nodeValue,
			HashMap<String, String> attrList, boolean isCdata) {
		Element child = doc.createElement(nodeName);
		
		if(attrList != null) {
			Set<Map.Entry<String, String>> entries = attrList.entrySet();
			
			for(Iterator<Map.Entry<String, String>> itr=entries.iterator(); itr.hasNext(); ) {
				Map.Entry<String, String> entry = itr.next();
				child.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		
		if(nodeValue != null) {
			if(isCdata) {
				CDATASection textNode = doc.createCDATASection(nodeValue);
				child.appendChild(textNode);
			}
			else {
				Text textNode = doc.createTextNode(nodeValue);
				child.appendChild(textNode);
			}
		}
		return child;
	}
	
	public Node createChildNode(String nodeName, String nodeValue) {
		return createChildNode(nodeName, nodeValue, null, false);
	}
	
	public Node createChildNode(String nodeName, String nodeValue, boolean isCdata) {
		return createChildNode(nodeName, nodeValue, null, isCdata);
	}
	
	/**
	 * FileOutputStream opens without append, so an existing file is replaced. The flush must come
	 * before close so that buffered output reaches the file.
	 */
	public void generate(String path) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream out = new FileOutputStream(path);
		
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument(null, true);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		
		_writeNodes(serializer, root);
		
		serializer.endDocument();
		serializer.flush();
		
		out.close();
	}
	
	/**
	 * Writes depth-first. An element gets its start tag, its attributes, its children and then its
	 * end tag; text and CDATA nodes write only their content. For <a x="1">hi</a>: startTag a,
	 * attribute x, recurse into the text node to write hi, then endTag a.
	 */
	private void _writeNodes(XmlSerializer serializer, Node node)
			throws IllegalArgumentException, IllegalStateException, IOException {
		if(node.getNodeType() != Node.TEXT_NODE &&
		   node.getNodeType() != Node.CDATA_SECTION_NODE) {
			serializer.startTag(null, node.getNodeName());
		}
		
		if(node.hasAttributes() && node.getNodeType() != Node.TEXT_NODE) {
			NamedNodeMap attrList = node.getAttributes();
			
			for(int i=0; i<attrList.getLength(); i++) {
				serializer.attribute(null, attrList.item(i).getNodeName(), attrList.item(i).getNodeValue());
			}
		}
		
		// Elements return a null value, so only character nodes reach this branch.
		if(node.getNodeValue() != null) {
			if(node.getNodeType() == Node.TEXT_NODE) {
				serializer.text(node.getNodeValue());
			}
			else {
				serializer.cdsect(node.getNodeValue());
			}
		}
		
		if(node.hasChildNodes()) {
			NodeList childList = node.getChildNodes();
			
			for(int i=0; i<childList.getLength(); i++) {
				_writeNodes(serializer, childList.item(i));
			}
		}
		
		if(node.getNodeType() != Node.TEXT_NODE &&
		   node.getNodeType() != Node.CDATA_SECTION_NODE) {
			serializer.endTag(null, node.getNodeName());
		}
	}
	
	/**
	 * {@link #toString()} method is returned xml document in string.
	 *
	 * @return xml document converted to a string
	 */
	@Override
	public String toString() {
		// Does the same serialization as generate, but into memory. Any exception is printed and
		// null is returned.
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument(null, true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			
			_writeNodes(serializer, root);
			
			serializer.endDocument();
			serializer.flush();
			
			out.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
