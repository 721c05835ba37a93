package lib.pn.android.core.util;

import android.view.View;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ResourceUtils {

	/**
	 * This method will return the map of resource which are arranged with the resource class i.e. R.class
	 */
	public static HashMap<String, Integer> getResourceMap(Class<?> resourceClass) throws IllegalArgumentException, IllegalAccessException {
		HashMap<String, Integer> resourceMap = new HashMap<String, Integer>();
		
		// getFields returns only public fields, including inherited ones.
		Field[] fields = resourceClass.getFields();
		
		if (fields != null) {
			for (Field f : fields) {
				// getInt(null) reads a static int field. A non-static or non-int public field
				// makes this throw instead of being skipped.
				resourceMap.put(f.getName(), f.getInt(null));
			}
		} else {
			return null;
		}
		
		return resourceMap;
	}
	
	/**
	 * This method is used to extract the mapping between the resource name and its id. 
	 * Resources that are not in the provided layout are left out
	 */
	public static HashMap<String, Integer> getResourceIdMapFromLayout(Class<?> resourceClass, View layout) throws IllegalArgumentException, IllegalAccessException {
		HashMap<String, Integer> resourceMap = new HashMap<String, Integer>();
		
		Field[] fields = resourceClass.getFields();
		
		if (fields != null) {
			for (Field f : fields) {
				// Keeps only ids that resolve to a view inside the given layout's subtree.
				if (layout.findViewById(f.getInt(null)) != null) {
					resourceMap.put(f.getName(), f.getInt(null));
				}
			}
		} else {
			return null;
		}
		
		return resourceMap;
	}
	
	/**
	 * Return the map of resource name and view object found in the layout
	 */
	public static HashMap<String, View> getResourceViewMapFromLayout(Class<?> resourceClass, View layout) throws IllegalArgumentException, IllegalAccessException {
		HashMap<String, View> resourceMap = new HashMap<String, View>();
		
		Field[] fields = resourceClass.getFields();
		
		if (fields != null) {
			for (Field f : fields) {
				// The map is built once, so views inflated after this call are not included.
				if (layout.findViewById(f.getInt(null)) != null) {
					resourceMap.put(f.getName(), layout.findViewById(f.getInt(null)));
				}
			}
		} else {
			return null;
		}
		
		return resourceMap;
	}
}
