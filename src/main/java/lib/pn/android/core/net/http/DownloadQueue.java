package lib.pn.android.core.net.http;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The {@link DownloadQueue} object contains list of File members to be downloaded
 * 
 */
public class DownloadQueue {
	/**
	 * Copy-on-write lets the progress callbacks iterate the list while download threads add or
	 * remove entries.
	 */
	private CopyOnWriteArrayList<DownloadedFileInfo> list;
	
	protected DownloadQueue() {
		list = new CopyOnWriteArrayList<DownloadedFileInfo>();
	}
	
	protected void addDownloadJob(DownloadedFileInfo file) {
		list.add(file);
	}
	
	protected void removeDownloadJob(DownloadedFileInfo file) {
		list.remove(file);
	}
	
	public DownloadedFileInfo findInfoByUrl(String url) {
		// Matches by source URL only; with two jobs for one URL the first one is returned. The
		// iterator reads a snapshot, so entries removed meanwhile cannot break the lookup.
		for (DownloadedFileInfo info : list) {
			if (info.getFromUrl().equals(url))
				return info;
		}
		
		return null;	
	}
	
	/**
	 * The live list is returned, so changes by the caller affect the queue directly.
	 */
	public CopyOnWriteArrayList<DownloadedFileInfo> getDownloadQueue() {
		return list;
	}
	
	private long getTotalDownloadedSize() {
		long total = 0;
		Iterator<DownloadedFileInfo> it = list.iterator();
		while(it.hasNext()) {
			total += it.next().getDownloadedSize();
		}
		return total;
	}
	
	public long getTotalFilesSize() {
		long total = 0;
		Iterator<DownloadedFileInfo> it = list.iterator();
		while(it.hasNext()) {
			total += it.next().getOriginalFileSize();
		}
		return total;
	}
	
	/**
	 * Can be negative or off when a file's size is unknown, because that size is stored as -1.
	 */
	public long getTotalBytesLeft() {
		return getTotalFilesSize() - getTotalDownloadedSize();
	}
	
	public int getTotalFileLeft() {
		int n=0;
		Iterator<DownloadedFileInfo> it = list.iterator();
		while(it.hasNext()) {
			DownloadedFileInfo file = it.next();
			if (!file.isFinished())
				n++;
		}
		return n;
	}
}
