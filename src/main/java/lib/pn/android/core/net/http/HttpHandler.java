/*
 * Turns HttpConnection's message codes into HttpCallback calls. HttpConnection calls handleMessage
 * directly instead of posting, so each callback runs on the thread that raised the event, such as
 * a connection worker or the size-request thread, not on this handler's looper.
 */
package lib.pn.android.core.net.http;

import android.os.Handler;
import android.os.Message;

public class HttpHandler extends Handler {
	
	private HttpCallback callback;
	
	public HttpHandler(HttpCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void handleMessage(Message message) {
		// Each case casts obj to the type its sender stored, and an unknown code is ignored.
		switch (message.what){
		case HttpConnection.CONN_START:
			callback.onConnectionStart((String)message.obj);
			break;
		case HttpConnection.CONN_SUCCEED:
			callback.onConnectionSuccess(message.obj);
			break;
		case HttpConnection.CONN_ERROR:
			callback.onSystemError((Exception)message.obj);
			break;
		case HttpConnection.CONN_RESPONSE:
			callback.onConnectionResponse((HttpResponseWithUrl)message.obj);
			break;
		case HttpConnection.CONN_DL_PREPARE:
			callback.onDownloadPrepare((String)message.obj);
			break;
		case HttpConnection.CONN_DL_START:
			callback.onDownloadStart((String)message.obj);
			break;
		case HttpConnection.CONN_DOWNLOADING:
			callback.onDownloading((DownloadQueue)message.obj);
			break;
		case HttpConnection.CONN_DL_COMPLETED:
			callback.onDownloadCompleted((DownloadedFileInfo)message.obj);
			break;
		case HttpConnection.CONN_DL_CANCELED:
			callback.onDownloadCancel((DownloadedFileInfo)message.obj);
			break;
		case HttpConnection.CONN_DL_FAILED:
			callback.onDownloadFailed((DownloadedFileInfo)message.obj);
			break;
		// The download size request sends this code with the URL when its status is not 200.
		case HttpConnection.CONN_FAILED:
			callback.onConnectionFailed((String)message.obj);
			break;
		}
	}
}
