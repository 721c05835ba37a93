package lib.pn.android.core.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The ConnectionManager accessor is used to determine if the phone is connected to a
 * mobile cell network or wireless network (Wifi). To use, you must first get the
 * instance by calling the getInstance static method from an activity.  You can then use
 * the instance object various available methods to test network connectivity.
 * Permissions android.permission.ACCESS_NETWORK_STATE must be present in the application
 * manifest.
 *
 */
public class ConnectionManager {
	
	private static ConnectionManager instance;
	private static Context context;
	private final static String NET_PERMISSION_DENIED = "Network permission denied." +
			" Please add \"ACCESS_NETWORK_STATE\" permission in AndroidManifest.xml";
	
	/**
	 * Create a ConnectionManager instance
	 * 
	 * @param parent activity
	 * @return the singleton instance of the connection manager
	 */
	public static ConnectionManager getInstance(Activity parent) {
		// The application context is stored rather than the activity, so the static field does not
		// hold the activity alive; it is replaced on every call.
		context = parent.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		// The permission check runs on every call, even when the singleton already exists, so a
		// missing ACCESS_NETWORK_STATE always fails here rather than inside a later query.
		if (pm.checkPermission(	android.Manifest.permission.ACCESS_NETWORK_STATE,
								context.getPackageName()) == PackageManager.PERMISSION_DENIED)
			throw new SecurityException(NET_PERMISSION_DENIED);
			
		// Lazy creation is not synchronized; two threads calling at once can each build an
		// instance.
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	/**
	 * Determine if the wireless network connection (Wifi) is active
	 * 
	 * @return true if the Wifi connection is up and running
	 */
	public boolean haveWifiConnection() {
		ConnectivityManager connManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo =   connManager.getNetworkInfo(ConnectivityManager
								.TYPE_WIFI);
		// A network must be both available and connected; a null NetworkInfo (no such interface on
		// the device) counts as not connected.
		if ((netInfo != null) && (netInfo.isAvailable()) && 
						(netInfo.isConnected())) {
			return true;
		}
		return false;
	} 
	
	/**
	 * Determine is the mobile cell connection is active. 
	 * 
	 * @return true if the mobile connection is up and running
	 */
	public boolean haveMobileConnection() {
		ConnectivityManager connManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager
					.TYPE_MOBILE);
		// Same rule as for Wifi: null, unavailable or not yet connected all give false.
		if ((netInfo != null) && (netInfo.isAvailable()) && 
										(netInfo.isConnected())) {
			return true;
		}
		return false;
	}
}
