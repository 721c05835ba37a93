package lib.pn.android.core.parser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * An utility class for easily parsing text file as property list(plist) file.
 *
 */
public class PListParser {
	public static PListDictionary parse(String pListContent) throws ParserConfigurationException,
			SAXException, IOException {
		Document doc = XmlParser.parse(pListContent);
		// Item 1 rather than 0 skips the whitespace text node before the top dict, so this relies
		// on the plist being indented; compact input yields the wrong node or null.
		return new PListDictionary(doc.getElementsByTagName("plist").item(0).getChildNodes().item(1));
	}
}
