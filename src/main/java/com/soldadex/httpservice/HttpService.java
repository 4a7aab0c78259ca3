/*
 * Sends GET or POST requests and parses the body as a JSON object. Both entry points first
 * percent-encode illegal URL characters with encodeUrl, then pass the request to execute. execute
 * builds a new DefaultHttpClient on each call and uses the system proxy. It throws on any status
 * other than 200, decodes the body as UTF-8, and shuts the client down whether the call succeeds
 * or fails.
 */
package com.soldadex.httpservice;

import android.content.Context;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络访问基类：请求接口并把返回内容解析为JSONObject，失败时抛出异常。
 */
public class HttpService {
	// URL不能直接携带的字符（中文、空格等），以及后面不是两位十六进制数的%
	private static final Pattern ILLEGAL = Pattern
			.compile("(?:[^A-Za-z0-9\\-._~:/?#@!$&'()*+,;=%]|%(?![0-9A-Fa-f]{2}))+");

	public HttpService(Context context) {
	}

	protected JSONObject qurryJsonByGet(String url) throws Exception {
		return execute(new HttpGet(encodeUrl(url)));
	}

	protected JSONObject qurryJsonByPost(String url, List<NameValuePair> params) throws Exception {
		HttpPost httpPost = new HttpPost(encodeUrl(url));
		// Form parameters go into the request body, URL-encoded as UTF-8.
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		return execute(httpPost);
	}

	private JSONObject execute(HttpUriRequest request) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		// 使用系统代理设置（http.proxyHost/http.proxyPort）
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null));
		try {
			HttpResponse httpResponse = client.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code != 200) {
				throw new Exception("HTTP " + code + ": " + request.getURI());
			}
			return new JSONObject(EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
		} finally {
			// Runs on both success and failure, releasing this call's connection manager.
			client.getConnectionManager().shutdown();
		}
	}

	// 按UTF-8编码URL不能携带的字符，已编码的%XX和合法字符保持不变
	private static String encodeUrl(String url) throws Exception {
		Matcher m = ILLEGAL.matcher(url);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// URLEncoder turns spaces into "+", so they become "%20"; for example, "a b" becomes
			// "a%20b". quoteReplacement keeps "$" or "\" in the text from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(URLEncoder.encode(m.group(), "UTF-8").replace("+", "%20")));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
