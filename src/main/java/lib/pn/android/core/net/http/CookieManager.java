package lib.pn.android.core.net.http;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * An extension of {@link BasicCookieStore} class
 * 
 */
public class CookieManager extends BasicCookieStore {

	/**
	 * Retrieve a cookie based on its name
	 * @param name
	 * @return A {@link Cookie} object or null if not found
	 */
	public Cookie getCookie(String name) {
		List<Cookie> cookies = super.getCookies();
		// Returns the first cookie whose name matches, ignoring domain and path, so same-named
		// cookies from different hosts are not told apart.
		for (Cookie c : cookies) {
			if (c.getName().equals(name))
				return c;
		}
		return null;
	}
}
