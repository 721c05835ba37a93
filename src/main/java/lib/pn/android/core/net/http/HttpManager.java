package lib.pn.android.core.net.http;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The HttpManager class is used to handle pool request from {@link HttpConnection} utility class
 * It can monitor download and manage cookies.
 * 
 */
public class HttpManager {
	/**
	 * Static and writable through setMaxConnection; it also sets how many downloads startDownloads
	 * begins at once.
	 */
	protected static int MAX_CONNECTIONS = 3;
	/**
	 * Both lists are plain ArrayLists, changed from the caller's thread and from worker threads
	 * through didComplete, so every method that uses them holds this manager's lock.
	 */
	private ArrayList<Runnable> active;
	private ArrayList<Runnable> queue;
	private static HttpManager Instance;
	private static DownloadQueue dlQueue;
	private static CookieManager cookieManager;
	private int id = 0;
	
	public HttpManager() {
		active = new ArrayList<Runnable>();
		queue = new ArrayList<Runnable>();
	}
	
	/**
	 * Create a HttpManager instance
	 * @return the singleton of this class
	 */
	public static HttpManager getInstance() {
		// Instance, dlQueue and cookieManager are created lazily and independently, without
		// synchronization.
		if (Instance == null) {
			Instance = new HttpManager();
		}
		
		if (dlQueue == null) {
			dlQueue = new DownloadQueue();
		}
		
		if (cookieManager == null) {
			cookieManager = new CookieManager();
		}
		
		return Instance;
	}
	
	/**
	 * Get the download queue
	 * @return A {@link DownloadQueue} object
	 */
	protected DownloadQueue getQueue() {
		return dlQueue;
	}
	
	protected void addQueue(DownloadedFileInfo file) {
		dlQueue.addDownloadJob(file);
	}
	
	protected void removeQueue(DownloadedFileInfo file) {
		dlQueue.removeDownloadJob(file);
	}
	
	protected synchronized void push(Runnable runnable) {
		queue.add(runnable);
		if (active.size() < MAX_CONNECTIONS) {
			this.startNext();
		}
	}
	
	/**
	 * Downloads wait in the same queue as requests but do not start one; they run when a slot
	 * frees or startDownloads is called.
	 */
	protected synchronized void pushDownload(Runnable runnable) {
		queue.add(runnable);
	}
		
	protected synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		// A finishing job always tries to start one more, so queued downloads run once any job
		// ends.
		this.startNext();
	}
	
	private void startNext() {
		if(!queue.isEmpty()) {
			Runnable next = queue.get(0);
			queue.remove(0);
			this.active.add(next);
			
			Thread t = new Thread(next, "CONN-"+(++id));
			t.start();	
			
			try {
				// Every start blocks the calling thread, which may be a worker or the caller, for
				// half a second.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Get the current CookieManager object.
	 * @return the shared cookie store
	 */
	public CookieManager getCookiesManager() {
		return cookieManager;
	}
	
	/**
	 * Set the maximum simultaneous HTTP, FILE and IMAGE connection
	 * @param maxConn
	 */
	public static void setMaxConnection(int maxConn) {
		MAX_CONNECTIONS = maxConn;
	}
	
	/**
	 * Start the file downloads
	 */
	public synchronized void startDownloads() {
		// Starts as many jobs as there are free slots, so active ones count against the limit;
		// a value of 0 starts none.
		int dl = MAX_CONNECTIONS - active.size();
		while (dl-- > 0) {
			startNext();
		}
	}
	
	/**
	 * Cancel download
	 * @param url
	 */
	public synchronized void cancelDownload(String url) {
		Iterator<Runnable> it = queue.iterator();
		while (it.hasNext()) {
			// Every queued item is cast to HttpConnection, so only HttpConnection objects may be
			// pushed.
			HttpConnection obj = (HttpConnection)it.next();
			if (obj.getUrl().equals(url)) {
				// Removal happens inside the iteration but is followed at once by break, so the
				// iterator is not used again.
				queue.remove(obj);
				break;
			}
		}
		
		it = active.iterator();
		while (it.hasNext()) {
			HttpConnection obj = (HttpConnection)it.next();
			if (obj.getUrl().equals(url)) {
				obj.cancelDownload();
				break;
			}
		}
		
		// If no entry matches, null is passed and the remove has no effect.
		dlQueue.removeDownloadJob(dlQueue.findInfoByUrl(url));
	}
}
