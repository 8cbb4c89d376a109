/*
 * Wraps one Apache HttpClient POST behind a stream-style interface. The caller sets headers,
 * writes the body into the stream from openOutputStream, then calls openInputStream, which sends
 * the buffered bytes and returns the response body. That order is required: openInputStream reads
 * bufferStream, and getStatusCode and getErrorStream read the response it stores. A non-200 status
 * becomes an IOException, and a gzip body is unwrapped. The static proxy applies to later requests
 * from every instance.
 */
package com.ixtato.cntvweibo.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {
	private static final String TAG = "HttpConnection";

	private HttpPost mPostMethod = null;

	private HttpResponse mResponse = null;

	private ByteArrayOutputStream bufferStream = null;

	private static final int CONNECTION_TIMEOUT = 20000;

	/**
	 * Static, so setProxy affects all instances; once set, this class never clears it.
	 */
	private static HttpHost mProxy = null;

	public HttpConnection(String url) throws IOException {
		mPostMethod = new HttpPost(url);

	}

	public void setRequestProperty(String name, String value) {
		mPostMethod.setHeader(name, value);
	}

	/**
	 * Each call replaces the buffer, so only bytes written to the most recent stream are sent.
	 */
	public OutputStream openOutputStream() throws IOException {
		bufferStream = new ByteArrayOutputStream();
		return bufferStream;
	}

	public static void setProxy(String host, int port) {
		mProxy = new HttpHost(host, port);
	}

	/**
	 * If openOutputStream was never called, bufferStream is null and this throws
	 * NullPointerException.
	 */
	public InputStream openInputStream() throws IOException {
		ByteArrayEntity re = new ByteArrayEntity(bufferStream.toByteArray());
		mPostMethod.setEntity(re);

		HttpParams httpParams = new BasicHttpParams();		
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		// The 20000 ms limit applies both to connecting and to each wait for incoming data.
		HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);

		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		if (mProxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
		}

		// mResponse is stored before the status check, so getErrorStream can still read the body
		// of a failed reply.
		mResponse = client.execute(mPostMethod);

		StatusLine status = mResponse.getStatusLine();
		if (status.getStatusCode() != HttpStatus.SC_OK) {
			// For example, a 404 reply raises "Error 404: Not Found".
			throw new IOException(String.format("Error %d: %s", status.getStatusCode(), status.getReasonPhrase()));
		}

		InputStream instream = mResponse.getEntity().getContent();

		Header contentEncoding = mResponse.getFirstHeader("Content-Encoding");
		// The comparison ignores case, so "GZIP" also triggers decompression.
		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			instream = new GZIPInputStream(instream);
		}

		return instream;
	}

	/**
	 * Returns null if no response exists or reading its content throws; any exception is swallowed
	 * here.
	 */
	public InputStream getErrorStream() {
		InputStream is = null;

		try {
			if (mResponse != null) {
				HttpEntity entity = mResponse.getEntity();
				is = entity.getContent();
			}

		} catch (Exception e) {

		}

		return is;
	}

	public int getStatusCode() {
		// Throws NullPointerException if called before openInputStream has stored a response.
		return mResponse.getStatusLine().getStatusCode();
	}

}
