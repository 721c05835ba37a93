package lib.pn.android.core.net.http;

import org.apache.http.HttpResponse;

/**
 * this class return with {@link HttpCallback#onConnectionResponse(HttpResponseWithUrl)} to know the target and
 * the header response of the HTTP request.
 */
public class HttpResponseWithUrl {
	
	private HttpResponse response;
	private String url;
	
	public HttpResponseWithUrl(HttpResponse response, String url) {
		this.response = response;
		this.url = url;
	}
	
	/**
	 * The HttpResponse is passed on as is, so callers can read the status and headers.
	 */
	public HttpResponse getReponse() {
		return this.response;
	}
	
	public String getFromUrl() {
		return this.url;
	}
}
