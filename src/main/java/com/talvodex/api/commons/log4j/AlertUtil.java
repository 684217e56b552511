/*
 * Sends one alert as an HTTP GET to a monitoring endpoint (system property alert.url, by default
 * the fixed one below) through a single static client
 * shared by all callers. The content is used both as the body and, cut to its first 20 characters,
 * as the subject.
 */
package com.talvodex.api.commons.log4j;

import com.talvodex.api.commons.util.ApacheHttpClient;
import com.talvodex.api.commons.util.ApiLogger;

import java.net.URLEncoder;

/**
 * 报警消息发送工具。
 */
public class AlertUtil {

	private static String url = System.getProperty("alert.url", "http://monitor.example/cgi-bin/alertmail.cgi");
	private static ApacheHttpClient httpclient = new ApacheHttpClient(150, 5000, 5000, 1 * 1024 * 1024);
	private static int MAX_TITLE_LEN = 20;

	public static void sendMessage(String serviceName, String email, String mobile, String content) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("?group_name=").append("%CE%A2%B2%A9%BF%CD");// 组名
		sb.append("&service_name=").append(serviceName);
		sb.append("&subject=").append(encode(getTitle(content)));
		sb.append("&object=").append(encode(content));
		sb.append("&grade=-1");
		sb.append("&mail_to=").append(encode(email));
		// serviceName and mobile are appended without encoding, so they must already be URL-safe.
		// A null email or content makes encode return null, which StringBuffer appends as the text
		// "null".
		sb.append("&msg_to=").append(mobile);
		sb.append("&content=").append(encode(content));
		httpclient.getURL(sb.toString());
	}

	private static String getTitle(String content) {
		if (content == null) {
			return null;
		}
		// The cut is by Java chars: a 25-character message gives a 20-character subject, and a
		// message of 20 or fewer is used whole.
		if (content.length() > MAX_TITLE_LEN) {
			return content.substring(0, MAX_TITLE_LEN);
		}
		return content;
	}

	private static String encode(String str) {
		try {
			if (str == null) {
				return null;
			}
			return URLEncoder.encode(str, "GBK");
		} catch (Exception e) {
			ApiLogger.warn("urlEncode error", e);
		}
		// When encoding fails, only a warning is logged and the raw text goes into the URL
		// unencoded.
		return str;
	}

}
