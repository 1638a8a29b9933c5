/*
 * Detects a captive portal by requesting a URL that should answer HTTP 204 with no content, and
 * treats any other status or any I/O failure as a walled garden. A response code that is read
 * successfully is also reported to the report registry as internet reachability.
 */
package com.rallerix.library;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class WalledGardenCheck extends NetworkCheck {
	
	private static final String connectivityCheckUrl = "http://clients3.google.com/generate_204";
	private static final int timeoutMillis = 10000;
	
	public WalledGardenCheck(BandwidthManager app) {
		super(app);
	}
	
	// Determine if we are behind a walled garden
	public Boolean isWalledGarden() {
			
		Boolean walledGarden = true;
		Integer observedResponse = -1;
		HttpURLConnection connection = null; 
		
		try {
		    URL url = new URL(connectivityCheckUrl);
		    connection = (HttpURLConnection) url.openConnection();
		    // Redirects are not followed, so a portal's redirect shows up as a 3xx code instead of
		    // the status of the page it points to.
		    connection.setInstanceFollowRedirects(false);
		    connection.setConnectTimeout(timeoutMillis);
		    connection.setReadTimeout(timeoutMillis);
		    connection.setUseCaches(false);
		    
		    // Sends the request; error statuses such as 404 throw here and are caught below, which
		    // leaves the result true.
		    connection.getInputStream();
		    
		    observedResponse = connection.getResponseCode();
		    
		    walledGarden = observedResponse != HttpURLConnection.HTTP_NO_CONTENT;
		    
		    // Reached only when a response code was read, so failures leave the registry
		    // unchanged.
		    app.getReportRegistry().setInternetReachable(!walledGarden);
		    
		} catch (SocketTimeoutException e) {
			Logger.log("HTTP Walled garden (STO): " + e.toString());
		} catch (FileNotFoundException e) {
			Logger.log("HTTP Walled garden (FNF): " + e.toString());
		} catch (UnknownHostException e) {
			Logger.log("HTTP Walled garden (UNK): " + e.toString());
		} catch (MalformedURLException e) {
			Logger.log("HTTP Walled garden (URL): " + e.toString());
		} catch (SSLHandshakeException e) {
			Logger.log("HTTP Walled garden (SHS): " + e.toString());
		} catch (IOException e) {
			Logger.log("HTTP Walled garden (IO): " + e.toString());
		} catch (Exception e) {
			Logger.log("HTTP Walled garden: " + e.toString());
			// Only exceptions outside the I/O types above report no walled garden; every I/O
			// failure keeps the default of true.
			walledGarden = false;
		} finally {
		    if(connection != null) 
				connection.disconnect();
		}

		return walledGarden;
	}

}
