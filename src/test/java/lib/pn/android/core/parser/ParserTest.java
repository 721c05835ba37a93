/*
 * These tests check the parsers and the XML builder. A property-list document is parsed once
 * indented with a DOCTYPE and once compacted without one, and both must give the same nested
 * values. JSON is parsed into a JSONObject and bound to a small class by field name. An XML
 * document is built with a CDATA child, compared as text, written to a file, and parsed back with
 * XmlParser.
 */
package lib.pn.android.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The tabs and newlines between tags become text nodes, which the plist parser must skip to
	 * reach keys and values.
	 */
	private static final String INDENTED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\">\n<dict>\n\t<key>name</key>\n\t<string>Demo</string>\n"
			+ "\t<key>count</key>\n\t<integer>3</integer>\n"
			+ "\t<key>owner</key>\n\t<dict>\n\t\t<key>id</key>\n\t\t<string>u1</string>\n\t</dict>\n"
			+ "\t<key>items</key>\n\t<array>\n\t\t<dict>\n\t\t\t<key>id</key>\n\t\t\t<string>a</string>\n\t\t</dict>\n"
			+ "\t\t<dict>\n\t\t\t<key>id</key>\n\t\t\t<string>b</string>\n\t\t</dict>\n\t</array>\n</dict>\n</plist>\n";

	/**
	 * Values come back as strings, so the integer 3 is read as "3".
	 */
	private static void checkPList(PListDictionary top) {
		assertEquals("Demo", top.getValue("name"));
		assertEquals("3", top.getValue("count"));
		assertEquals("u1", top.getDict("owner").getValue("id"));
		PListArray items = top.getArray("items");
		assertEquals(2, items.getSize());
		assertEquals("a", items.getDict(0).getValue("id"));
		assertEquals("b", items.getDict(1).getValue("id"));
		// Index 2 is past the two items, and getDict returns null there instead of throwing.
		assertNull(items.getDict(2));
	}

	@Test
	public void parsesIndentedPListWithDoctype() throws Exception {
		checkPList(PListParser.parse(INDENTED));
	}

	@Test
	public void parsesCompactPList() throws Exception {
		// Cutting at "<plist" drops the XML declaration and the DOCTYPE, and the regex removes all
		// whitespace between tags.
		checkPList(PListParser.parse(INDENTED.substring(INDENTED.indexOf("<plist")).replaceAll(">\\s+<", "><")));
	}

	static class Point {
		/**
		 * parseAsObject fills these fields by their names, x from the number and label from the
		 * string.
		 */
		int x;
		String label;
	}

	@Test
	public void parsesJson() throws Exception {
		JSONObject obj = JsonParser.parse("{\"x\": 4, \"label\": \"p\", \"tags\": [1, 2]}");
		assertEquals(4, obj.getInt("x"));
		assertEquals(2, obj.getJSONArray("tags").length());
		Point p = JsonParser.parseAsObject("{\"x\": 4, \"label\": \"p\"}", Point.class);
		assertEquals(4, p.x);
		assertEquals("p", p.label);
		// A top-level array is rejected, because parse only accepts an object.
		assertThrows(JSONException.class, () -> JsonParser.parse("[1, 2]"));
	}

	@Test
	public void buildsXml() throws Exception {
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("version", "2");
		XmlBuilder builder = new XmlBuilder(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(), "note", attrs);
		builder.getRoot().appendChild(builder.createChildNode("to", "Ann"));
		// The third argument, true, wraps the text in CDATA, so "<" and "&" appear unescaped in
		// the output.
		builder.getRoot().appendChild(builder.createChildNode("body", "1 < 2 & more", true));

		String xml = builder.toString();
		assertTrue(xml, xml.contains("<note version=\"2\">"));
		assertTrue(xml, xml.contains("<to>Ann</to>"));
		assertTrue(xml, xml.contains("<body><![CDATA[1 < 2 & more]]>"));
		File out = new File(tmp.getRoot(), "note.xml");
		builder.generate(out.getPath());
		// generate writes exactly the same text that toString returns.
		assertEquals(xml, new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		assertEquals("Ann", XmlParser.parse(xml).getElementsByTagName("to").item(0).getTextContent());
	}
}
