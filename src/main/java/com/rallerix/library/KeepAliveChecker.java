/*
 * Builds and serves the request URLs for 40 numbered slots, 0 to 39. loadUrls fills urlMap from
 * one of three sources: a given default URL, the '|' lists held in time series values 1000 to
 * 1039, or assets tagged "server". It also fills urlList with every distinct URL, which isKnownUrl
 * tests by prefix, and stores the chosen base URL in the "URL" setting. getUrlAt and the request
 * builders load the map lazily and fall back to the base URL.
 */
package com.rallerix.library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class KeepAliveChecker
{
	private BandwidthManager host = null;
	private String baseUrl = "https://api.service.example/library.php";
	private ArrayList<String> urlList = null;
	/**
	 * Keys are slot × 100 + index, so slot 3's second URL is key 301; each value carries a "u=D"
	 * or "u=S<slot>" query marker.
	 */
	private LinkedHashMap<Long, String> urlMap = null;

	public KeepAliveChecker(BandwidthManager app)
	{
		host = app;
	}

	public void setUrl(String url)
	{
		baseUrl = url;
		host.getSettings().putString("URL", baseUrl);
		host.getSettings().commit();
		loadUrls(baseUrl);
	}

	public void loadUrls(String defaultUrl)
	{
		boolean hasSettings;
		Long dt;

		urlList = new ArrayList<String>();
		urlMap = new LinkedHashMap<Long, String>();
		baseUrl = host.getSettings().getString("URL", baseUrl);
		if (defaultUrl.length() > 0) {
			prepareDefaultUrls(defaultUrl);}
		else {
			hasSettings = false;
			// Any non-empty value among 1000..1039 selects the settings source; otherwise assets
			// are used.
			for (dt = 0L; dt <= 39; dt++) {
				if (host.getTimeSeries().getValue(1000 + dt.intValue()).length() > 0) {
					hasSettings = true;
					break;};}
			if (hasSettings) {
				prepareSettingsUrls();}
			else {
				prepareAssetUrls();}}
	}

	private void prepareDefaultUrls(String defaultUrl)
	{
		Long dt;

		Logger.debug("Prepare urls using default");
		urlList.add(defaultUrl);
		for (dt = 0L; dt <= 39; dt++) {
			urlMap.put(dt * 100L, defaultUrl + (defaultUrl.indexOf("?") < 0 ? "?" : "&") + "u=D");};
	}

	// Settings 1000..1039 hold '|' separated url lists, one per slot; slot 0 is the default list
	private void prepareSettingsUrls()
	{
		String urls;
		String s;
		Integer extra;
		String[] urlParts;
		Long dt;
		Integer idx;
		String defaultList;

		Logger.debug("Prepare urls using settings");
		urls = host.getTimeSeries().getValue(1000);
		// defaultList keeps the whole slot 0 list, while baseUrl becomes only its first URL.
		defaultList = urls.length() == 0 ? baseUrl : urls;
		if (urls.length() == 0) {
			urls = baseUrl;}
		else {
			urls = urls.split("\\|") [0];}
		baseUrl = urls;
		host.getSettings().putString("URL", baseUrl);
		host.getSettings().commit();
		urlList.add(baseUrl);
		for (dt = 0L; dt <= 39; dt++) {
			urls = dt == 0 ? defaultList : host.getTimeSeries().getValue(1000 + dt.intValue());
			// extra counts the slot's own URLs; String.split drops trailing empty strings, so "C|"
			// gives 1.
			extra = urls.split("\\|").length;
			// An empty or '|'-ended slot list is completed with the default list. With slot 0
			// "A|B" and slot 3 "C|", slot 3 becomes "C|A|B" and maps 300 to "C?u=S3", 301 to
			// "A?u=D" and 302 to "B?u=D", then stops. An empty slot gets extra 0 and so maps the
			// first two default URLs.
			if ((urls.length() == 0 || urls.endsWith("|")) && dt > 0) {
				if (urls.length() == 0) {
					extra = 0;}
				urls += defaultList;}
			urlParts = urls.split("\\|");
			for (idx = 0; idx < urlParts.length; idx++) {
				s = urlParts[idx];
				// "-" and empty parts are not listed as known URLs, and a "-" in a slot's own list
				// is mapped without a marker.
				if (s.length() > 1 && !urlList.contains(s)) {
					urlList.add(s);}
				if (idx < extra && dt != 0) {
					if (!s.equals("-")) {
						s += (s.indexOf("?") < 0 ? "?" : "&") + "u=S" + dt.toString();}}
				else {
					s += (s.indexOf("?") < 0 ? "?" : "&") + "u=D";}
				urlMap.put(dt * 100L + idx, s);
				// The loop keeps at most extra + 2 entries for a slot.
				if (idx > extra) {
					break;};}}
	}

	private void prepareAssetUrls()
	{
		String defaultUrl;
		AssetsTable.Asset asset;
		Long dt;
		String[] dtParts;

		Logger.debug("Prepare urls using assets");
		defaultUrl = "";
		asset = host.getAssetsTable().findByTag("server");
		if (asset != null) {
			defaultUrl = asset.url;}
		if (defaultUrl.length() == 0) {
			defaultUrl = baseUrl;}
		baseUrl = defaultUrl;
		host.getSettings().putString("URL", baseUrl);
		host.getSettings().commit();
		urlList.add(defaultUrl);
		for (dt = 0L; dt <= 39; dt++) {
			urlMap.put(dt * 100L, defaultUrl + (defaultUrl.indexOf("?") < 0 ? "?" : "&") + "u=D");}
		// Assets tagged "server=<slot>,<slot>..." override the url of the listed slots
		for (AssetsTable.Asset a : host.getAssetsTable().getAssets()) {
			if (a.url.length() > 0) {
				if (a.tag.startsWith("server=")) {
					// For example tag "server=3,7" maps slots 3 and 7 to the asset URL with "u=S3"
					// and "u=S7"; slots not listed keep the default at index 0 only.
					dtParts = a.tag.substring(7).split(",");
					for (String d : dtParts) {
						if (!urlList.contains(a.url)) {
							urlList.add(a.url);}
						dt = Long.parseLong(d);
						urlMap.put(dt * 100L, a.url + (a.url.indexOf("?") < 0 ? "?" : "&") + "u=S" + dt.toString());}}}}
	}


	public void clearUrlMap()
	{
		urlMap = null;
	}

	public Boolean isKnownUrl(String url)
	{
		Boolean result;
		Iterator i;

		result = false;
		if (url.startsWith(baseUrl)) {
			result = true;}
		else {
			// The base URL alone is checked without loading; the known list is loaded only on
			// first use.
			if (urlList == null) {
				loadUrls("");}
			if (urlList != null) {
				i = urlList.iterator();
				while (i.hasNext()) {
					if (url.startsWith((String)i.next())) {
						result = true;
						break;}}}}
		return result;
	}

	// Moves the first url of the default list to its end
	public void rotateUrls(Long dt)
	{
		String urls;
		String s;

		// Rotation happens only for slot 0, either passed directly or reached because the given
		// slot has no list: "A|B|C" becomes "B|C|A" and the map is reloaded. A slot with its own
		// list is left unchanged and nothing is reloaded.
		urls = host.getTimeSeries().getValue(dt.intValue() + 1000);
		if (urls.length() == 0) {
			dt = 0L;
			urls = host.getTimeSeries().getValue(dt.intValue() + 1000);}
		if (dt == 0) {
			if (urls.contains("|")) {
				s = urls.substring (urls.indexOf("|") + 1) + "|" + urls.substring (0, urls.indexOf("|"));
				host.getTimeSeries().setValue(dt.intValue() + 1000, s);}
			loadUrls("");}
	}

	public String getUrl(Long ts)
	{
		return getUrlAt(ts, 0);
	}

	public String getUrlAt(Long ts, Integer idx)
	{
		String u;
		 
		// The stored setting is re-read on every call, so a base URL saved by a load is picked up.
		baseUrl = host.getSettings().getString("URL", baseUrl);
		if (urlMap == null) {
			loadUrls("");}
		if (urlMap != null) {
			// Slot 0 serves at most two URLs. A missing index 0 falls back to the base URL, while
			// a missing later index returns "", which ends getRequestUrls.
			if (ts == 0 && idx > 1) {
				return "";}
			u = urlMap.get(ts * 100 + idx);
			if (u != null) {
				return u;}
			if (idx > 0) {
				return "";}}
		return baseUrl;
	}

	public String getRequestUrl(Long ts)
	{
		return buildRequestUrl(ts, 0);
	}
		

	public String buildRequestUrl(Long ts, Integer idx)
	{
		String baseUrl;

		baseUrl = getUrlAt(ts, idx);
		// "" and "-" pass through unchanged; a leading "*" is removed before the time and slot
		// parameters are added.
		if (baseUrl.length() != 0 && !baseUrl.equals("-")) {
			if (baseUrl.substring(0, 1).equals("*")) {
				baseUrl = baseUrl.substring(1);}
			baseUrl += (baseUrl.indexOf("?") < 0 ? "?" : "&") + "t=" + FormatUtil.toText(Clock.getServerTime()) + "&x=" + FormatUtil.toText(ts);}
		return baseUrl;
	}

	public ArrayList<String> getRequestUrls(Long ts)
	{
		String baseUrl;
		ArrayList<String> urls;
		Integer i;

		urls = new ArrayList<String>();		
		i = 0;
		// Stops at the first empty URL, while "-" entries are still included; for slot 3 mapped at
		// 300..302 this returns three URLs.
		while (true) {
			baseUrl = buildRequestUrl(ts, i);
			if (baseUrl.length() == 0) {
				break;}
			urls.add(baseUrl);
			i++;}
		return urls;
	}
}
