package lib.pn.android.core.parser;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class for representing &lt;array&gt; tag of property list(plist) file.
 *
 */
public class PListArray {
	/**
	 * Property dictionary list array.
	 */
	private ArrayList<PListDictionary> dictArrayList = new ArrayList<PListDictionary>();
	
	/**
	 * PListArray constructor.
	 *
	 * @param node Node of &lt;array&gt; tag of plist
	 */
	public PListArray(Node node) {
		// Only element children are entries; whitespace text between the tags is skipped.
		NodeList list = node.getChildNodes();
		
		for(int i=0; i<list.getLength(); i++)
			if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
				dictArrayList.add(new PListDictionary(list.item(i)));
	}
	
	/**
	 * {@link #getDict(int index)} method is returned the index integer value of
	 * dictionary type value.
	 *
	 * @param index Dictionary index
	 * @return Dictionary
	 */
	public PListDictionary getDict(int index) {
		// Out-of-range indexes give null rather than throwing.
		if(index >= 0 && index < dictArrayList.size()) {
			return dictArrayList.get(index);
		}
		return null;
	}
	
	/**
	 * {@link #getSize()} method is returned size of {@link #dictArrayList}.
	 *
	 * @return Return dictionary array list size
	 */
	public int getSize() {
		return dictArrayList.size();
	}
}
