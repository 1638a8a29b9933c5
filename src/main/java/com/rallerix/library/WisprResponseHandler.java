/*
 * Follows the WISPr messages that a captive-portal gateway embeds in a page. It finds the
 * WISPAccessGatewayParam block and reads MessageType and ResponseCode. For redirect, proxy,
 * authentication and poll messages it then submits a login, fetches the next URL or records the
 * outcome. Each fetched page goes to the portal page log and is fed back into processMessage, so
 * one login is a recursive chain whose depth is capped by the count from ReportRegistry. Results
 * go to both the captive log and the analysis log.
 */
package com.rallerix.library;

import java.net.URLEncoder;

public class WisprResponseHandler
{
	private BandwidthManager app = null;
	
	public WisprResponseHandler(BandwidthManager app)
	{ this.app = app; }
	
	/**
	 * Lowercases the page once for tag lookup and starts the chain with
	 * ReportRegistry.getMaxRedirects() further fetches allowed.
	 */
	public void handleMessage(String pageUrl, String page, String username, String password, String optArgString)
	{
		String lcPage = page.toLowerCase();
		this.app.getReportRegistry();
		this.processMessage(pageUrl, page, lcPage, username, password, optArgString, ReportRegistry.getMaxRedirects());
	}
	
	/**
	 * numRetries is decremented before each fetch and passed on, so at most that many further
	 * pages are fetched; a count of zero logs "Too many redirects" instead of fetching.
	 */
	private void processMessage(String pageUrl, String page, String lcPage, String username, String password, String optArgString, Integer numRetries)
	{
		TemplateResolver htmlParser = this.app.getCaptivePortalManager().getTemplateResolver();
		PortalDatabase pageLog = this.app.getCaptivePortalManager().getPageLog();
		CaptivePortalScraper analysisLog = this.app.getCaptivePortalManager().getAnalysisLog();
		
		String wisprTag = "WISPAccessGatewayParam";
		String wisprSection = htmlParser.getElement(page, lcPage, wisprTag);
		String lcSection = wisprSection.toLowerCase();
		
		// An empty section means the page has no gateway block; this is logged and the chain
		// stops.
		if (wisprSection.length() > 0)
		{
			String messageType = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "MessageType"));
			String responseCode = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "ResponseCode"));

			// Only the first three characters of MessageType are compared, e.g. "1201" is handled
			// as "120".
			if (messageType.length() > 3)
			{ messageType = messageType.substring(0, 3); }
			
			// Process response to last message
			if (messageType.equals("100"))
			{
				CaptivePortalManager.logCaptive("Wispr: Redirect Message");
				String analysisString = "Redirect Message:\nUsername " + username + "\nPassword " + Logger.mask(password);

				// A redirect is followed only with response code 0; any other code is just logged.
				if (responseCode.equals("0"))
				{
					if (numRetries > 0)
					{
						numRetries --;

						String accessProcedure = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "AccessProcedure"));
						String accessLocation = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "AccessLocation"));
						String locationName = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "LocationName"));
						String loginUrl = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "LoginURL"));
						if (!loginUrl.toLowerCase().startsWith("https://"))
						{
							CaptivePortalManager.logCaptive("Wispr: Login URL is not HTTPS " + loginUrl);
							analysisLog.appendLine(analysisString + "\nLogin URL is not HTTPS " + loginUrl);
							return;
						}

						// Login to the link given
						String requestArgString = "button=Login" + "&UserName=";
						// Values are URL-encoded as UTF-8; if encoding throws, the value is left
						// out but the parameter name stays.
						try { requestArgString += URLEncoder.encode(username, "UTF-8"); } catch (Exception e) { }
						requestArgString += "&Password=";
						try { requestArgString += URLEncoder.encode(password, "UTF-8"); } catch (Exception e) { }
						requestArgString += "&FNAME=0";
						requestArgString += "&OriginatingServer=";
						try { requestArgString += URLEncoder.encode(this.app.getCaptivePortalManager().getCheckPageUrl(), "UTF-8"); } catch (Exception e) { }
						// Extra arguments are appended as given, so they must already be encoded.
						if (optArgString.length() > 0)
						{ requestArgString += "&" + optArgString; }
						String separator = (loginUrl.indexOf("?") > 0) ? "&" : "?";
						String urlArgString = separator + requestArgString;

						CaptivePortalManager.logCaptive("Wispr: Login to " + loginUrl + " " + Logger.mask(requestArgString));
						analysisString += "\nLogin to " + loginUrl;
						// The reply is stored as the last login state, with its host path and
						// fingerprint, before it is parsed for the gateway's next message.
						String loginPage = this.app.getCaptivePortalManager().fetchPage(loginUrl, requestArgString, -1);
						String lcLoginPage = loginPage.toLowerCase();
						String loginUrlHostPath = this.app.getReportRegistry().getHostPath(loginUrl);
						String loginUrlFingerprint = this.app.getReportRegistry().getFingerprint(loginUrlHostPath);
						this.app.getCaptivePortalManager().setLastLoginState(loginPage, loginUrlHostPath, loginUrlFingerprint);
						pageLog.addPage("WisprRedirect", loginUrl, requestArgString, loginUrlHostPath, loginUrlFingerprint, loginPage);
						this.processMessage(pageUrl, loginPage, lcLoginPage, username, password, optArgString, numRetries);
					}
					else
					{ CaptivePortalManager.logCaptive("Wispr: Too many redirects"); }
				}
				else
				{ CaptivePortalManager.logCaptive("Wispr: Response code " + responseCode); }
				// Appended after the recursive call returns, so analysis lines from later messages
				// appear before the redirect's own.
				analysisLog.appendLine(analysisString);
			}
			else if (messageType.equals("110"))
			{
				CaptivePortalManager.logCaptive("Wispr: Proxy Message");
				String analysisString = "Proxy Message:";

				// Next URL was found
				if (responseCode.equals("200"))
				{
					if (numRetries > 0)
					{
						numRetries --;

						// Without a NextURL the current page URL is fetched again, and the fetched
						// URL becomes pageUrl for the next round.
						String delay = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "Delay"));
						String nextUrl = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "NextURL"));

						// Proxy to the URL given
						String proxyUrl = (nextUrl.length() > 0) ? nextUrl : pageUrl;
						CaptivePortalManager.logCaptive("Wispr: Proxy to " + proxyUrl + ((delay.length() > 0) ? " delay for " + delay + " secs" : ""));
						analysisString += "\nProxy to " + nextUrl + "\nDelay " + delay + " secs";
						// Delay is read as whole seconds and blocks the calling thread, e.g. "5"
						// waits 5000 ms; a non-numeric value throws, is logged, and the fetch goes
						// ahead without waiting.
						if (delay.length() > 0)
						{
							try { Thread.sleep(Integer.parseInt(delay) * 1000); } 
							catch (Exception e) { Logger.logException(e, false); }
						}
						String requestArgString = "";
						String proxyPage = this.app.getCaptivePortalManager().fetchPage(proxyUrl, requestArgString, -1);
						String lcProxyPage = proxyPage.toLowerCase();
						pageLog.addPage("WisprProxy", proxyUrl, requestArgString, "", "", proxyPage);
						this.processMessage(proxyUrl, proxyPage, lcProxyPage, username, password, optArgString, numRetries);
					}
					else
					{ CaptivePortalManager.logCaptive("Wispr: Too many redirects"); }
				}
				else
				{ CaptivePortalManager.logCaptive("Wispr: Response code " + responseCode); }
				analysisLog.appendLine(analysisString);
			}
			else if (messageType.equals("120"))
			{
				CaptivePortalManager.logCaptive("Wispr: Authentication Message");
				String analysisString = "Authentication Message:";

				// Only code 201 leads to another fetch; every other code ends the chain with a log
				// line.
				String replyMessage = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "ReplyMessage"));

				// Success
				if (responseCode.equals("50"))
				{
					CaptivePortalManager.logCaptive("Wispr: Login succeeded " + replyMessage);
					analysisString += "\nLogin succeeded";
				}
				// Failed. Check replyMessage for information.
				else if (responseCode.equals("100"))
				{
					CaptivePortalManager.logCaptive("Wispr: Login failed " + replyMessage);
					analysisString += "\nLogin failed";
				}
				// RADIUS error or timeout
				else if (responseCode.equals("102"))
				{ 
					CaptivePortalManager.logCaptive("Wispr: RADIUS error/timeout " + replyMessage);
					analysisString += "\nRADIUS error/timeout";
				}
				// Gateway internal error
				else if (responseCode.equals("255"))
				{ 
					CaptivePortalManager.logCaptive("Wispr: Gateway internal error " + replyMessage);
					analysisString += "\nGateway internal error";
				}
				// Success login in progress. Follow the LoginResultsURL given.
				else if (responseCode.equals("201"))
				{ 
					CaptivePortalManager.logCaptive("Wispr: Login pending " + replyMessage);
					if (numRetries > 0)
					{
						numRetries --;

						// Unlike a poll message, a pending authentication reply polls at once
						// without reading Delay; without a LoginResultsURL the current page is
						// polled again.
						String loginResultsUrl = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "LoginResultsURL"));

						// Poll the given url
						String loginResultsUrlRes = (loginResultsUrl.length() > 0) ? loginResultsUrl : pageUrl;
						CaptivePortalManager.logCaptive("Wispr: Poll to " + loginResultsUrlRes);
						analysisString += "\nPoll to " + loginResultsUrlRes;
						String requestArgString = "";
						String pollPage = this.app.getCaptivePortalManager().fetchPage(loginResultsUrlRes, requestArgString, -1);
						String lcPollPage = pollPage.toLowerCase();
						pageLog.addPage("WisprPoll", loginResultsUrlRes, requestArgString, "", "", pollPage);
						this.processMessage(loginResultsUrlRes, pollPage, lcPollPage, username, password, optArgString, numRetries);
					}
					else
					{ CaptivePortalManager.logCaptive("Wispr: Too many redirects"); }
				}
				else
				{ CaptivePortalManager.logCaptive("Wispr: Response code " + responseCode + " " + replyMessage); }
				// Appended after any recursive poll returns, so later results are logged first.
				analysisLog.appendLine(analysisString);
			}
			else if (messageType.equals("140"))
			{
				CaptivePortalManager.logCaptive("Wispr: Poll Message");
				String analysisString = "Poll Message:";

				String replyMessage = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "ReplyMessage"));

				// Success
				if (responseCode.equals("50"))
				{
					CaptivePortalManager.logCaptive("Wispr: Login succeeded " + replyMessage);
					analysisString += "\nLogin succeeded";
				}
				// Failed. Check replyMessage for information.
				else if (responseCode.equals("100"))
				{
					CaptivePortalManager.logCaptive("Wispr: Login failed " + replyMessage);
					analysisString += "\nLogin failed";
				}
				// RADIUS error or timeout
				else if (responseCode.equals("102"))
				{ 
					CaptivePortalManager.logCaptive("Wispr: RADIUS error/timeout " + replyMessage);
					analysisString += "\nRADIUS error/timeout";
				}
				// Gateway internal error
				else if (responseCode.equals("255"))
				{ 
					CaptivePortalManager.logCaptive("Wispr: Gateway internal error " + replyMessage);
					analysisString += "\nGateway internal error";
				}
				// Success login in progress. Follow the LoginResultsURL given.
				else if (responseCode.equals("201"))
				{ 
					CaptivePortalManager.logCaptive("Wispr: Login pending " + replyMessage);
					if (numRetries > 0)
					{
						numRetries --;

						// A poll reply's Delay is honoured the same way as for proxy messages
						// before polling again.
						String delay = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "Delay"));
						String loginResultsUrl = htmlParser.unescapeHtml(htmlParser.getText(wisprSection, lcSection, "LoginResultsURL"));

						// Poll the given url
						String loginResultsUrlRes = (loginResultsUrl.length() > 0) ? loginResultsUrl : pageUrl;
						CaptivePortalManager.logCaptive("Wispr: Poll to " + loginResultsUrlRes + ((delay.length() > 0) ? " delay " + delay + " secs" : ""));
						analysisString += "\nPoll to " + loginResultsUrlRes + ((delay.length() > 0) ? "\nDelay " + delay + " secs" : "");
						if (delay.length() > 0)
						{
							try { Thread.sleep(Integer.parseInt(delay) * 1000); } 
							catch (Exception e) { Logger.logException(e, false); }
						}
						String requestArgString = "";
						String pollPage = this.app.getCaptivePortalManager().fetchPage(loginResultsUrlRes, requestArgString, -1);
						String lcPollPage = pollPage.toLowerCase();
						pageLog.addPage("WisprPoll", loginResultsUrlRes, requestArgString, "", "", pollPage);
						this.processMessage(loginResultsUrlRes, pollPage, lcPollPage, username, password, optArgString, numRetries);
					}
					else
					{ CaptivePortalManager.logCaptive("Wispr: Too many redirects"); }
				}
				else
				{ CaptivePortalManager.logCaptive("Wispr: Response code " + responseCode); }
				analysisLog.appendLine(analysisString);
			}
			else
			{
				// Any other message type is only logged, which ends the chain.
				CaptivePortalManager.logCaptive("Wispr: Message " + messageType + ", Response " + responseCode);
				String analysisString = "Unknown Message:";

				analysisString += "\nMessage " + messageType + ", Response " + responseCode;
				analysisLog.appendLine(analysisString);
			}
		}
		else
		{
			CaptivePortalManager.logCaptive("Wispr: " + wisprTag + " not found");
			analysisLog.appendLine("WISPR: url " + pageUrl + " does not contain " + wisprTag);
		}
	}
}
