/*
 * A File for one download job: target path and source URL are fixed at construction, while
 * expected size, content type and received byte count are filled in as the download runs.
 */
package lib.pn.android.core.net.http;

import java.io.File;

public class DownloadedFileInfo extends File {

	private static final long serialVersionUID = 5631714672613184568L;
	private long originalFileSize;
	private long downloadedFileSize;
	private String type;
	private String fromUrl;
	
	protected DownloadedFileInfo(String path, String from) {
		super(path);
		fromUrl = from;
	}
	
	protected void setContentType(String type) {
		this.type = type;
	}
	
	protected void setSize(long fileSize) {
		this.originalFileSize = fileSize;
	}
	
	protected void increaseSize(long increment) {
		downloadedFileSize += increment;
	}
	
	public long getDownloadedSize() {
		return downloadedFileSize;
	}
	
	public String getContentType() {
		return type;
	}
	
	public long getOriginalFileSize() {
		return originalFileSize;
	}
	
	public String getFromUrl() {
		return fromUrl;
	}
	
	/**
	 * Exact equality, so an expected size of -1 (unknown length) never counts as finished, while
	 * size 0 does.
	 */
	public boolean isFinished() {
		if (originalFileSize == downloadedFileSize)
			return true;
		
		return false;
	}
}
