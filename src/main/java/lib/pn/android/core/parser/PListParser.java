package lib.pn.android.core.parser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * An utility class for easily parsing text file as property list(plist) file.
 *
 */
public class PListParser {
	public static PListDictionary parse(String pListContent) throws ParserConfigurationException,
			SAXException, IOException {
		Document doc = XmlParser.parse(pListContent);
		// The first element inside <plist>, whether the plist is indented or compact.
		Node top = doc.getElementsByTagName("plist").item(0).getFirstChild();
		while(top.getNodeType() != Node.ELEMENT_NODE)
			top = top.getNextSibling();
		return new PListDictionary(top);
	}
}
