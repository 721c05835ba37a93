/*
 * Receives HTTP request and download events; HttpHandler maps each HttpConnection message code to
 * one method, casting the message object to its argument type.
 */
package lib.pn.android.core.net.http;

public interface HttpCallback {
	
	public void onConnectionStart(String url);
	public void onConnectionSuccess(Object response);
	public void onConnectionResponse(HttpResponseWithUrl response);
	public void onSystemError(Exception e);
	public void onConnectionFailed(String url); //HTTP code != HttpStatus.SC_OK
	
	public void onDownloadPrepare(String url);
	public void onDownloadStart(String url);
	/**
	 * Gets the whole shared queue after each written chunk, not one file.
	 */
	public void onDownloading(DownloadQueue queue);
	public void onDownloadCompleted(DownloadedFileInfo file);
	public void onDownloadCancel(DownloadedFileInfo file);
	public void onDownloadFailed(DownloadedFileInfo file);
}
