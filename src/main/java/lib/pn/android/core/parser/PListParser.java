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
		// The top dict comes first in document order, whether the plist is indented or compact.
		return new PListDictionary(doc.getElementsByTagName("dict").item(0));
	}
}
