/*
 * This test checks that the connection manager follows the device's current network state under
 * Robolectric. On Robolectric's default network, there is mobile data and no Wi-Fi. When the
 * shadow connectivity service then reports Wi-Fi connected and mobile disconnected, the same
 * instance gives the opposite answers.
 */
package lib.pn.android.core.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
	@Test
	@SuppressWarnings("deprecation")
	public void followsTheDeviceNetworkState() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The manager is built from an activity, and the asserts below run on this one instance.
		ConnectionManager manager = ConnectionManager.getInstance(activity);
		assertFalse(manager.haveWifiConnection());
		assertTrue(manager.haveMobileConnection());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network entries are replaced on the shadow service after the manager exists, so the
		// asserts show whether it reads the state at the time of each call.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertTrue(manager.haveWifiConnection());
		assertFalse(manager.haveMobileConnection());
	}
}
