/*
 * Builds a small view tree and checks that ResourceUtils reads the int fields of an id holder
 * class by reflection and matches them to the views in that tree.
 */
package lib.pn.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {
	/**
	 * Supplies the fields that ResourceUtils reflects over; each field name becomes a map key and
	 * its value the view id to look for.
	 */
	public static final class id {
		public static final int title = 0x7f0a0001;
		public static final int body = 0x7f0a0002;
		public static final int absent = 0x7f0a0003;
	}

	@Test
	public void mapsNamesToIdsAndViews() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout layout = new LinearLayout(context);
		TextView title = new TextView(context);
		title.setId(id.title);
		LinearLayout inner = new LinearLayout(context);
		TextView body = new TextView(context);
		body.setId(id.body);
		inner.addView(body);
		layout.addView(title);
		layout.addView(inner);

		// Every field is listed here, including absent, which no view carries.
		HashMap<String, Integer> all = ResourceUtils.getResourceMap(id.class);
		assertEquals(3, all.size());
		assertEquals(Integer.valueOf(id.absent), all.get("absent"));
		// Only ids found in the tree are kept; body sits inside the nested inner layout, so the
		// search must reach below direct children.
		HashMap<String, Integer> inLayout = ResourceUtils.getResourceIdMapFromLayout(id.class, layout);
		assertEquals(2, inLayout.size());
		assertEquals(Integer.valueOf(id.body), inLayout.get("body"));
		HashMap<String, View> views = ResourceUtils.getResourceViewMapFromLayout(id.class, layout);
		assertEquals(2, views.size());
		// assertSame shows the view map holds the view objects themselves, not copies.
		assertSame(title, views.get("title"));
		assertSame(body, views.get("body"));
	}
}
