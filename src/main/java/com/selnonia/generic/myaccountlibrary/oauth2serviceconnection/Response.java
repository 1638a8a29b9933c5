/*
 * Wraps an opened HttpURLConnection, capturing its status code and, for status 200 only, the whole
 * body as one string, exposed afterwards through the two getters.
 */
package com.selnonia.generic.myaccountlibrary.oauth2serviceconnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class Response {

	private String stringResponse = "";
	private HttpURLConnection urlConnection;
	
	private String requestUrl;
	private HashMap<String, String> parameterList;
	private int statusCode;

	public Response() throws Exception {
	}
	
	
	public Response(HttpURLConnection urlConnection) throws Exception {
		
		this.urlConnection = urlConnection;

	
		  // getResponseCode sends the request if not yet sent and can throw IOException, which
		  // escapes the constructor.
		  statusCode = this.urlConnection.getResponseCode();
		  
	   
		BufferedReader in = null;
		StringBuffer response = null;
		// the body is only read for a successful response
		if (statusCode == 200) {
			in = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			try {
				String inputLine;
				response = new StringBuffer();
				// readLine drops line terminators, so a body of "a\nb" is stored as "ab".
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			} finally {
				in.close();
			}
		}
		
		
		if (response != null) {
			if (response.toString() != null) {
				stringResponse = response.toString();
			} else {
				stringResponse = "";
			}
		} else {
			// Any other status, such as 201 or 404, leaves an empty string, never null.
			stringResponse = "";
		}

	}

	public String getResponseString() {
		return stringResponse;
	}

	
	public int getResponseStatusCode() {
		return statusCode;
	}

}
