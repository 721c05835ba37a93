package lib.pn.android.core.parser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An utility class for easily parsing text as xml document.
 *
 */
public class XmlParser {
	/**
	 * Throws SAXException for text that is not well-formed XML.
	 */
	public static Document parse(String xmlContent) throws ParserConfigurationException,
			SAXException, IOException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// An external DTD, such as the one named by a plist's DOCTYPE line, is read as empty
		// instead of being fetched from the network.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty source is returned for every entity, whatever its public or system id.
				return new InputSource(new StringReader(""));
			}
		});
		// The whole text is read from a string, so no base location is known for relative
		// references.
		return builder.parse(new InputSource(new StringReader(xmlContent)));
	}
}
