package lib.pn.android.core.parser;

import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class for representing &lt;dict&gt; tag of property list(plist) file.
 *
 */
public class PListDictionary {
	private Hashtable<String, Object> hashTable = null;
	
	/**
	 * PListDictionary constructor
	 *
	 * @param node Root element of xml property list file dict tag
	 */
	public PListDictionary(Node node) {
		hashTable = new Hashtable<String, Object>();
		convertToHashTable(node);
	}
	
	/**
	 * {@link #convertToHashTable(Node node)} method is convert xml node list to key-value pair.
	 *
	 * @param baseNode dict element node
	 */
	private void convertToHashTable(Node baseNode) {
		NodeList list = baseNode.getChildNodes();
		
		// Values that appear before any key tag are stored under "plist"; a later value with no
		// new key overwrites the previous one.
		String key = "plist";
		
		for(int i=0; i<list.getLength(); i++) {
			Node child = list.item(i);
			
			if(child.getNodeName().equals("key")) {
				// An empty key tag has no first child and throws NullPointerException here.
				key = child.getFirstChild().getNodeValue();
			}
			else if(child.getNodeName().equals("dict")) {
				hashTable.put(key, new PListDictionary(child));
			}
			else if(child.getNodeName().equals("array")) {
				hashTable.put(key, new PListArray(child));
			}
			else if(child.getNodeName().equals("integer") ||
					child.getNodeName().equals("string") ||
					child.getNodeName().equals("date")) {
				// Empty integer, string or date tags throw NullPointerException; other value tags
				// such as true, false and real are skipped.
				hashTable.put(key, child.getFirstChild().getNodeValue());
			}
		}
	}
	
	/**
	 * {@link #getValue(String key)} method is returned the value specified by the key in string.
	 *
	 * @param key Key string
	 * @return Specified string value
	 */
	public String getValue(String key) {
		if(hashTable.get(key) != null) {
			// Throws ClassCastException when the key holds a dictionary or array.
			return (String) hashTable.get(key);
		}
		return null;
	}
	
	/**
	 * {@link #getDict(String key)} method is returned the value specified by the key
	 * in dictionary type.
	 *
	 * @param key Key string
	 * @return {@link PListDictionary}Specified dictionary value
	 */
	public PListDictionary getDict(String key) {
		if(hashTable.get(key) != null) {
			// Throws ClassCastException when the key holds a string or array.
			return (PListDictionary) hashTable.get(key);
		}
		return null;
	}
	
	/**
	 * {@link #getArray(String key)} method is returned the value specified by the key
	 * in array type.
	 *
	 * @param key Key string
	 * @return {@link PListArray}Specified array value
	 */
	public PListArray getArray(String key) {
		if(hashTable.get(key) != null) {
			// Throws ClassCastException when the key holds a string or dictionary.
			return (PListArray) hashTable.get(key);
		}
		return null;
	}
}
