/*
 * Posts form-encoded parameters to one fixed URL and returns the response body as a list of lines.
 * The called function is sent as parameter f, and every call uses a new DefaultHttpClient with the
 * given connect and read timeout. Any failure, including a non-200 status, surfaces as
 * ConnectivityException. The single-result wrappers return the first line, or the text null when
 * there are no lines.
 */
package de.elvevio.android.transport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class StringListHttpClient {
	private static final String USERAGENT = "SalesCsvClient";

	private String baseUrl;
	
	private String charset = "UTF-8"; 
	
	/**
	 * Default timeout in milliseconds for both connecting and reading, used by the calls that take
	 * no timeout argument.
	 */
	private int connection_Timeout = 17000;

	public StringListHttpClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Line terminators are stripped, and an empty body gives an empty list.
	 */
	public static List<String> readLines(Reader reader) throws IOException {
		BufferedReader bufReader = new BufferedReader(reader, 2000);
		List<String> list = new ArrayList<String>();
		String line = bufReader.readLine();
		while( line != null) {
			list.add(line);
			line = bufReader.readLine();
		}
		return list;
	}

	public String callSingleResult(String urlSegment, Map<String,String> values) throws ConnectivityException {
		List<String> values2 = callMultiResult(urlSegment, values);
		// An empty response is reported as the four-letter string null rather than a Java null, so
		// callers always get a non-null string.
		if(values2.size() == 0)
			return "null";
		return values2.get(0);
	}
	
	public String callSingleResultWithTimeout(String urlSegment, Map<String,String> values, int timeoutIntMillis) throws ConnectivityException {
		List<String> values2 = callMultiResult(urlSegment, values, timeoutIntMillis);
		if(values2.size() == 0)
			return "null";
		return values2.get(0);
	}
	
	public List<String> callMultiResult(String urlSegment, Map<String,String> values) throws ConnectivityException {
		return callMultiResult(urlSegment, values, connection_Timeout);
	}

	/**
	 * Every call builds its own client and shuts it down, so no connections are reused between
	 * calls.
	 */
	private List<String> callMultiResult(String urlSegment, Map<String,String> values, int timeoutMillis) throws ConnectivityException {
		List<String> list = new ArrayList<String>();
		HttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
		    HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
			httpClient = new DefaultHttpClient(httpParams);
			
			
			HttpPost request = new HttpPost(new URI(baseUrl));
			request.addHeader("User-Agent", USERAGENT);
			
			List<NameValuePair> valuesList = new ArrayList<NameValuePair>();
			// f carries the function name; if the map also contains a key f, both pairs are sent.
			valuesList.add(new BasicNameValuePair("f",urlSegment));
			Iterator<String> iter = values.keySet().iterator();
			while(iter.hasNext()) {
				String currentKey = iter.next();
				valuesList.add(new BasicNameValuePair(currentKey, values.get(currentKey)));
			}
			// The charset field is applied only when reading the reply, not to this request body.
			request.setEntity(new UrlEncodedFormEntity(valuesList));
			HttpResponse res = httpClient.execute(request);
			int resCode = res.getStatusLine().getStatusCode(); 
			// Any status other than 200 is thrown here so the catch below reports it as
			// ConnectivityException; a 200 with no entity returns an empty list.
			if(resCode == HttpStatus.SC_OK) {
				HttpEntity ent = res.getEntity();
				if (ent != null) {
					Reader reader = new InputStreamReader(ent.getContent(), charset);
					try {
						list = readLines(reader);
					} finally {
						reader.close();
					}
				}
			} else {
				Log.e("httpclient", "resultCode: " + resCode);
				throw new Exception("HTTP status code: "+resCode);
			}
		} catch (Exception ex) {
			Log.e("httpclient", "exception", ex);
			throw new ConnectivityException("httpclient exception: "+ex.getMessage());
		} finally {
			// Shutting down the connection manager releases the connection whether the call
			// succeeded or failed.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		return list;
	}
	
	
}
