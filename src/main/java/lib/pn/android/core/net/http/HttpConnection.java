package lib.pn.android.core.net.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;

/**
 * A utility class that sends HTTP request to a server 
 * and process the response on its own thread. Results are reported
 * through the given {@link Handler}.
 * 
 */
public class HttpConnection implements Runnable {	
	
	/** Connection has been started */
	protected static final int CONN_START = 0;
	
	/** Connection Success. Response in plain text (html included)*/
	protected static final int CONN_SUCCEED = 1;
	
	/** Connection Failure. */
	protected static final int CONN_FAILED = 10;
	
	/** Connection triggered an error. An {@link Exception} object is returned */
	protected static final int CONN_ERROR = 2;
	
	/** Connection Success. Response header is returned */
	protected static final int CONN_RESPONSE = 3;
	
	/** Download preparation */
	protected static final int CONN_DL_PREPARE = 4;
	
	/** Download starting */
	protected static final int CONN_DL_START = 5;
	
	/** Download progress. Returns the {@link DownloadQueue} object */
	protected static final int CONN_DOWNLOADING = 6;
	
	/** Download completed. Returns an {@link DownloadedFileInfo} object */
	protected static final int CONN_DL_COMPLETED = 7;
	
	/** Download canceled. Returns an {@link DownloadedFileInfo} object */
	protected static final int CONN_DL_CANCELED = 8;
	
	/** Download failed. Returns an {@link DownloadedFileInfo} object */
	protected static final int CONN_DL_FAILED = 9;
	
	/**
	 * Request kinds stay internal; they are chosen through the public
	 * get/post/put/delete/getImage/addDownloadQueue methods.
	 */
	private static final int GET = 50;
	private static final int POST = 51;
	private static final int PUT = 52;
	private static final int DELETE = 53;
	private static final int BITMAP = 54;
	private static final int FILE = 55;
	
	private HttpClient httpClient;
	private int method;
	private String url;
	
	/** depending upon the method, this field contains the POST/PUT data or a filename */
	private String data;
	private int timeout;
	private Handler handler;
	private volatile boolean stopDownload=false;
	/** the queue entry of a download, which run() fills */
	private DownloadedFileInfo info;
	
	/**
	 * 
	 * @param handler receives the connection messages
	 * @param timeout socket timeout in milliseconds
	 */
	public HttpConnection(Handler handler, int timeout) {
		this.handler = handler;
		this.timeout = timeout;
	}
	
	protected void create(int method, String url, String data) {
		this.method = method;
		this.url = url;
		this.data = data;
		// Downloads are sized and queued at once, but only start when HttpManager.startDownloads
		// is called.
		if (method == FILE) {
			info = new DownloadedFileInfo(data, url);
			// A job is already queued when a queued file has the same target path, since File
			// equality compares paths.
			if(HttpManager.getInstance().getQueue().getDownloadQueue().contains(info))
				return; //already queued
			
			// handleMessage is called directly instead of sendMessage, so the callback runs
			// synchronously on the calling thread.
			handler.handleMessage(Message.obtain(handler, CONN_DL_PREPARE, url));
			// The size request runs on its own thread and is waited for, because Android refuses
			// network calls on the UI thread. Only a job whose size request succeeded is queued.
			Thread preflight = new Thread(new Runnable() {
				public void run() {
					URL serverUrl;
					HttpURLConnection con = null;
					try {
						serverUrl = new URL(url);
						con = (HttpURLConnection)serverUrl.openConnection();
						// This opens a separate connection just to read the size and type; the body is
						// fetched again in run().
						if (con.getResponseCode() != HttpStatus.SC_OK) {
							handler.handleMessage(Message.obtain(handler, CONN_FAILED, url));
							return;
						}
				
						info.setSize(con.getContentLength());
						info.setContentType(con.getContentType());
						HttpManager.getInstance().addQueue(info);
						HttpManager.getInstance().pushDownload(HttpConnection.this);
					}
					catch (MalformedURLException e) {
						handler.handleMessage(Message.obtain(handler, CONN_ERROR, e));
					}
					catch (IOException e) {
						handler.handleMessage(Message.obtain(handler, CONN_ERROR, e));
					}
					finally {
						if (con != null)
							con.disconnect();
					}
				}
			});
			preflight.start();
			try {
				preflight.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else { 
			HttpManager.getInstance().push(this);
		}
	}
	
	/**
	 * Send a HTTP/GET request
	 * @param url
	 */
	public void get(String url) {
		create(GET, url, null);
	}
	
	/**
	 * Send a HTTP/POST request
	 * @param url
	 * @param data
	 */
	public void post(String url, String data) {
		create(POST, url, data);
	}
	
	/**
	 * Send a HTTP/PUT request
	 * @param url
	 * @param data
	 */
	public void put(String url, String data) {
		create(PUT, url, data);
	}
	
	/**
	 * Send a HTTP/DELETE request
	 * @param url
	 */
	public void delete(String url) {
		create(DELETE, url, null);
	}
	
	/**
	 * Download and interpret a image (jpg, png) located on this url
	 * @param url
	 */
	public void getImage(String url) {
		create(BITMAP, url, null);
	}
	
	/**
	 * Download a file located on the url parameter.
	 * @param url
	 * @param filePath (ex: /data/data/package_name/directory)
	 */
	public void addDownloadQueue(String url, String filePath) {
		create(FILE, url, filePath);
	}
	
	public void run() {
		// From here on, every callback runs on the worker thread started by HttpManager.
		handler.handleMessage(Message.obtain(handler, CONN_START, url)); 
		httpClient = new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout); 
	
		HttpContext context = new BasicHttpContext();
		// All requests share one cookie store, so cookies set by one response are sent with later
		// ones.
		context.setAttribute(ClientContext.COOKIE_STORE, HttpManager.getInstance().getCookiesManager());
		try {
			HttpResponse response = null;
			switch (method) {
			case GET:
				response = httpClient.execute(new HttpGet(url), context);
				break;
			case POST:
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new StringEntity(data));
				response = httpClient.execute(httpPost, context);
				break;
			case PUT:
				HttpPut httpPut = new HttpPut(url);
				httpPut.setEntity(new StringEntity(data));
				response = httpClient.execute(httpPut, context);
				break;
			case DELETE:
				HttpDelete httpDelete = new HttpDelete(url);
				response = httpClient.execute(httpDelete, context);
				break;
			case BITMAP:
			case FILE:
				HttpGet downloadGet = new HttpGet(url);
				response = httpClient.execute(downloadGet, context);
				break;
			}
			
			// Sent before the status is checked, so callers see the raw response even for error
			// codes.
			handler.handleMessage(Message.obtain(handler, CONN_RESPONSE, new HttpResponseWithUrl(response, url)));
			
			if (method == BITMAP) {
				processBitmapEntity(response.getEntity());
			}
			else if (method == FILE) {
				// The job's own entry is used, so two downloads of the same URL stay apart.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					handler.handleMessage(Message.obtain(handler, CONN_DL_START, url));
					// Only a 200 response is written to the target path.
					File file = new File(data);
					InputStream in = response.getEntity().getContent();
					FileOutputStream out = new FileOutputStream(file);
					try {
						processFileEntity(in, out, info);
					} finally {
						out.close();
					}
				}
				else {
					HttpManager.getInstance().removeQueue(info);
					handler.handleMessage(Message.obtain(handler, CONN_DL_FAILED, info));
				}
			}
			else {
				processTextEntity(response.getEntity());
			}
		} 
		catch (HttpHostConnectException e) {
			handler.handleMessage(Message.obtain(handler, CONN_ERROR, e));
		} 
		catch (ClientProtocolException e) {
			handler.handleMessage(Message.obtain(handler, CONN_ERROR, e));
		} 
		catch (IOException e) {
			handler.handleMessage(Message.obtain(handler, CONN_ERROR, e));
		} 
		finally {
			// Runs on both success and exception paths, so the slot is always released and the next
			// queued job started.
			httpClient.getConnectionManager().shutdown();
			HttpManager.getInstance().didComplete(this);
		}
	}
	
	private void processTextEntity(HttpEntity entity) throws IllegalStateException, IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
		String line;
		StringBuilder result = new StringBuilder();
		while ((line = br.readLine()) != null) {
			result.append(line);
			result.append("\n");
		}
		Message message = Message.obtain(handler, CONN_SUCCEED, result.toString());
		handler.handleMessage(message);
	}
	
	private void processBitmapEntity(HttpEntity entity) throws IOException {
		// Buffering lets the decoder read from a repeatable in-memory stream rather than the raw
		// network stream.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		handler.handleMessage(Message.obtain(handler, CONN_SUCCEED, bm));
	}
	
	private void processFileEntity(InputStream in, OutputStream out, DownloadedFileInfo info) throws IOException{
		int bufferIncrement = 1024*50; //50Kb
		ByteArrayBuffer buffer = new ByteArrayBuffer(bufferIncrement);
		int nextByte = 0;
		// Reads one byte at a time; each byte is added to a 50 KB buffer, which is flushed and
		// reported at 51200 bytes.
		while( (nextByte = in.read()) != -1) {
			if (stopDownload) 
				break;
			
			buffer.append(nextByte);
			if (buffer.length() >= bufferIncrement) {
				info.increaseSize(buffer.length());
				out.write(buffer.toByteArray());
				buffer.clear();
				handler.handleMessage(Message.obtain(handler, CONN_DOWNLOADING, HttpManager.getInstance().getQueue()));
			}
		}
		
		// The final partial chunk is written only when the download was not cancelled.
		if (!buffer.isEmpty() && !stopDownload) {
			info.increaseSize(buffer.length());
			out.write(buffer.toByteArray());
			buffer.clear();
			handler.handleMessage(Message.obtain(handler, CONN_DOWNLOADING, HttpManager.getInstance().getQueue()));
		}
		
		out.close();
		
		if (!stopDownload) {
			// A size of -1 means no Content-Length, so any amount received counts as complete.
			if (info.getOriginalFileSize() == -1) {
				handler.handleMessage(Message.obtain(handler, CONN_DL_COMPLETED, info));
			}
			else
			if (info.getDownloadedSize() == info.getOriginalFileSize()) {
				handler.handleMessage(Message.obtain(handler, CONN_DL_COMPLETED, info));
			}
			else
				handler.handleMessage(Message.obtain(handler, CONN_DL_FAILED, info));
		}
		else {
			// On cancel the partly written file is removed from disk.
			info.delete();
			handler.handleMessage(Message.obtain(handler, CONN_DL_CANCELED, info));
		}
		
		HttpManager.getInstance().removeQueue(info);	
	}
	
	/**
	 * Used to stop the active download
	 */
	public void cancelDownload() {
		// Read only between bytes in processFileEntity; it has no effect on other request kinds.
		stopDownload = true;
	}
	
	/**
	 * Return the url of this HTTP request
	 * @return url
	 */
	public String getUrl() {
		return this.url;
	}
	
	/**
	 * Return HTTP method of this HTTP request 
	 * @return String a static string constant (GET, POST, PUT, DELETE, IMAGE, FILE)
	 */
	public String getMethod() {
		switch(this.method) {
		case GET:
			return "GET";
		case POST:
			return "POST";
		case PUT:
			return "PUT";
		case DELETE:
			return "DELETE";
		case BITMAP:
			return "IMAGE";
		// Any kind not listed, including FILE, maps to "FILE".
		default:
			return "FILE";
		}
	}
}
