/*
 * Keeps cookies per domain for URLConnection requests: storeResponseCookies reads Set-Cookie
 * headers after a response, applyCookies writes a Cookie header before the next request, and
 * addCookie adds one by hand. Cookies are stored in a map from cookie domain to a map from cookie
 * name to an attribute map. That attribute map holds the cookie's own name and value plus
 * lowercased attributes such as path and expires. Hosts are reduced to a cookie domain by
 * toCookieDomain, so sibling hosts under the same domain share cookies. applyCookies must run
 * before the connection is opened.
 */
package com.rallerix.library;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class ConnectionHandler
{
	private static final String setCookieHeader = "Set-Cookie";
	private static final String cookieSeparator = ";";
	private static final String pathAttribute = "path";
	private static final String expiresAttribute = "expires";
	private static final String dateFormatPattern = "EEE, dd-MMM-yyyy hh:mm:ss z";
	private static final String httpDateFormatPattern = "EEE, dd MMM yyyy HH:mm:ss z";
	private static final String cookiePairDelimiter = "; ";
	private static final String cookieHeader = "Cookie";
	private static final char equalsChar = '=';
	private static final char dotChar = '.';
	
	/**
	 * Domain to (cookie name to attribute map); a cookie stored again under the same name replaces
	 * the older entry and all its attributes.
	 */
	private Map cookies = null;
	private DateFormat dateFormat = null;
	private DateFormat httpDateFormat = null;

	public ConnectionHandler()
	{
		cookies = new HashMap();
		dateFormat = new SimpleDateFormat (dateFormatPattern, Locale.US);
		httpDateFormat = new SimpleDateFormat (httpDateFormatPattern, Locale.US);
	}

	/**
	 * The stored entry has no path or expires, so it is sent on every request to the domain.
	 */
	public void addCookie(String domain, String name, String value) throws java.io.IOException
	{
		Map        cookieHolder;
		Map        newCookie;

		domain = toCookieDomain (domain);
		if (cookies.containsKey (domain)) {
			cookieHolder = (Map)cookies.get (domain);}
		else {
			cookieHolder = new HashMap();
			cookies.put (domain, cookieHolder);}
		newCookie = new HashMap();
		Logger.debug("SVR Add cookie: " + domain + " " + Logger.mask(name + "=" + value));
		cookieHolder.put(name, newCookie);
		newCookie.put(name, value);
	}

	public void storeResponseCookies(URLConnection conn) throws IOException
	{
		Map          cookieHolder;
		Map          newCookie;
		int          i;
		String       headerName, cookieName, cookieValue;
		String       domain;
		String       token;
		StringTokenizer cookieST;

		domain = toCookieDomain(conn.getURL().getHost());
		if (cookies.containsKey(domain)) {
			cookieHolder = (Map)cookies.get(domain);}
		else {
			cookieHolder = new HashMap();
			cookies.put(domain, cookieHolder);}
		// Header keys are read from index 1 until the first null key; key 0 is skipped because on
		// HTTP connections it is the status line, which has no name.
		for (i = 1; (headerName = conn.getHeaderFieldKey (i)) != null; ++i) {
			if (!headerName.equalsIgnoreCase (setCookieHeader)) {
				continue;}
			newCookie = new HashMap();
			Logger.debug("SVR Receive cookie: " + domain + " " + Logger.mask(conn.getHeaderField(i)));
			cookieST = new StringTokenizer (conn.getHeaderField(i), cookieSeparator);
			// The first token is the cookie's name=value pair, the rest are its attributes
			if (cookieST.hasMoreTokens()) {
				token = (String)cookieST.nextToken();				
				// The value is everything after the first '=', so "a=b=c" gives name "a" and value
				// "b=c".
				cookieName = token.substring(0, token.indexOf(equalsChar));
				cookieValue = token.substring(token.indexOf(equalsChar)+1);
				cookieHolder.put(cookieName, newCookie);
				newCookie.put(cookieName, cookieValue);}
			while (cookieST.hasMoreTokens()) {
				token = (String)cookieST.nextToken();
				if (token.indexOf (equalsChar) >= 0) {
					// Attribute names are trimmed and lowercased so that " Path=/x" is found later
					// under "path"; values are kept as sent.
					cookieName = token.substring (0, token.indexOf (equalsChar)).trim().toLowerCase();
					cookieValue = token.substring (token.indexOf (equalsChar)+1);
					newCookie.put (cookieName, cookieValue);}
				else {
					newCookie.put (token.toLowerCase(), "");}}}
	}

	public void applyCookies (URLConnection conn) throws IOException
	{
		Map             cookieHolder;
		Map             cookie;
		String          domain;
		URL             url;
		String          path;
		String          cookieName, cookieValue;
		StringBuffer    allCookies;

		url = conn.getURL();
		domain = toCookieDomain(url.getHost());
		path = url.getPath();
		cookieHolder = (Map)cookies.get (domain);
		if (cookieHolder != null) {
			allCookies = new StringBuffer();
			Iterator i = cookieHolder.keySet().iterator();
			while (i.hasNext()) {
				cookieName = (String)i.next();
				cookie = (Map)cookieHolder.get(cookieName);
				// Cookies whose path does not match or whose expiry has passed are left out of the
				// header but stay stored.
				if (pathMatches((String)cookie.get(pathAttribute), path) && isNotExpired((String)cookie.get(expiresAttribute))) {
					cookieValue = (String)cookie.get(cookieName);
					Logger.debug("SVR Send cookie: " + domain + " " + Logger.mask(cookieName + "=" + cookieValue));
					if (allCookies.length() > 0) {
						allCookies.append(cookiePairDelimiter);}
					// Pairs are joined with "; ", for example "a=1; b=2".
					allCookies.append(cookieName + "=" + cookieValue);};}
			// The header is set even when no cookie qualified, in which case its value is empty.
			try {
				conn.setRequestProperty(cookieHeader, allCookies.toString());}
			catch (IllegalStateException e) {
				throw new IOException ("Already connected");}}
	}

	public void clearAllCookies()
	{
		Logger.debug("SVR Clear all cookies");
		cookies.clear();
	}

	/**
	 * A null url does nothing and an empty one clears all cookies; otherwise the whole cookie
	 * domain is cleared, so clearing a.b.c also removes cookies stored from x.b.c.
	 */
	public void clearCookiesFor (String url) throws IOException
	{
		try {		
			if (url != null) {
				if (url.length() == 0) {
					clearAllCookies();}
				else {
					String domain = toCookieDomain (new URL(url).getHost());
					if (cookies.containsKey (domain)) {
						cookies.remove (domain);}
					Logger.debug("SVR Clear cookies: " + domain);}}}
		catch (MalformedURLException e) {
			throw new IOException ("Malformed URL: " + url);}		
	}

	// IP addresses and hosts with a single dot are kept, otherwise the first label is dropped
	private String toCookieDomain (String serverName)
	{
		// For example a.b.c becomes b.c, b.c stays b.c, and a name with no dot stays as it is;
		// only one label is dropped, so w.a.b.c becomes a.b.c.
		if (serverName.matches("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$") || serverName.indexOf(dotChar) == serverName.lastIndexOf(dotChar)) {
			return serverName;}
		else {
			return serverName.substring(serverName.indexOf(dotChar)+1);}
	}

	/**
	 * A missing or empty expiry marks a session cookie, which is kept; a parsed date equal to the
	 * current time still counts as valid.
	 */
	private Boolean isNotExpired(String expires)
	{
		Date today = null;
		Date expiry = null;

		if (expires == null) {
			return true;}
		if (expires.equals ("")) {
			return true;}
		today = new Date();
		try {
			// Dates are read in the cookie form (21-Oct-2015) or the HTTP form (21 Oct 2015), in
			// English. Unparsable dates count as expired, so such cookies are never sent.
			try {
				expiry = dateFormat.parse(expires);}
			catch (ParseException e) {
				expiry = httpDateFormat.parse(expires);}
			if (today.compareTo (expiry) > 0) {
				return false;}
			else {
				return true;}}
		catch (ParseException e) {
			return false;}
	}

	/**
	 * A missing, empty or root path matches every request; otherwise the request path must start
	 * with the cookie path, so "/api" matches "/api/list", and a request path shorter than the
	 * cookie path never matches.
	 */
	private Boolean pathMatches(String cookiePath, String requestPath)
	{
		if (cookiePath == null) {
			return true;}
		if (cookiePath.equals ("") || cookiePath.equals("/")) {
			return true;}
		if (requestPath.regionMatches(0, cookiePath, 0, cookiePath.length())) {
			return true;}
		else {
			return false;}
	}
}
