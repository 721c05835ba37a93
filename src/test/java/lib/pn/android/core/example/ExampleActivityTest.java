/*
 * This test starts the example activity on Robolectric and checks that its screen shows the stored
 * row and the file line, separated by a newline. External storage must be mounted and a device id
 * set before the activity is built, because onCreate uses the database and file code at once.
 */
package lib.pn.android.core.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the example screen on Robolectric's device and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
	@Test
	public void showsWhatItStored() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		// setup() runs the activity through onCreate, so by the next line the TextView already
		// holds its final text.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// setContentView put the TextView under the android.R.id.content frame, so it is that
		// frame's first child.
		ViewGroup content = activity.findViewById(android.R.id.content);
		String shown = ((TextView) content.getChildAt(0)).getText().toString();
		System.out.println("Example screen shows:\n" + shown);
		assertEquals(ExampleActivity.ROW + "\n" + ExampleActivity.LINE, shown);
	}
}
