/*
 * All three request paths share execute(). getURL runs on the calling thread, getAsync submits to
 * the pool but blocks up to a timeout, and postAsyncFuture hands back the Future untouched.
 * execute reads the body in 4 KB chunks under a size cap and decodes it with the response charset.
 * getURL and getAsync turn any failure into a logged null, while postAsyncFuture leaves failures
 * to the Future.
 */
package com.talvodex.api.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基于Apache HttpClient 4.5的http客户端，连接池共享，异步请求在守护线程池中执行。
 * 非2xx的响应和超过maxResponseSize字节的响应体都算作错误。
 */
public class ApacheHttpClient {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final CloseableHttpClient client;
	private final int maxResponseSize;
	/**
	 * An unbounded cached pool: each submit reuses an idle thread or starts a new one. Daemon
	 * threads don't keep the JVM alive.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ApacheHttpClient");
		t.setDaemon(true);
		return t;
	});

	public ApacheHttpClient(int maxConPerHost, int connectTimeoutMs, int soTimeoutMs, int maxResponseSize) {
		this.maxResponseSize = maxResponseSize;
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeoutMs).setSocketTimeout(soTimeoutMs)
				.setConnectionRequestTimeout(connectTimeoutMs).build();
		// The total connection limit equals the per-route limit, so all hosts together share
		// maxConPerHost connections.
		this.client = HttpClients.custom().setMaxConnPerRoute(maxConPerHost).setMaxConnTotal(maxConPerHost)
				.setDefaultRequestConfig(config).build();
	}

	/**
	 * @return 响应体，出错时返回null
	 */
	public String getURL(String url) {
		try {
			return execute(new HttpGet(url));
		} catch (Exception e) {
			ApiLogger.warn("getURL " + url + ", error : " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return 响应体，出错或超时返回null
	 */
	public String getAsync(String url, long timeoutMs) {
		Future<String> future = executor.submit(() -> execute(new HttpGet(url)));
		try {
			return future.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			future.cancel(true);
			ApiLogger.warn("getAsync " + url + ", error : " + e);
			return null;
		}
	}

	/**
	 * 表单POST（UTF-8），请求出错时future.get抛出ExecutionException
	 */
	public Future<String> postAsyncFuture(String url, Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null params map sends an empty form body.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, UTF8));
		return executor.submit(() -> execute(post));
	}

	private String execute(HttpUriRequest request) throws IOException {
		return client.execute(request, (HttpResponse response) -> {
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// Any status outside 200 to 299, such as 301 or 404, becomes an IOException.
			if (status / 100 != 2) {
				throw new IOException("http status " + status);
			}
			// A response without an entity yields an empty string rather than null.
			if (entity == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try (InputStream in = entity.getContent()) {
				for (int n; (n = in.read(buf)) != -1;) {
					// The cap is checked before each write. With a cap of 10000 and 8192 bytes
					// buffered, the next 4096-byte read fails at 12288 even if the body ends
					// there. A body of exactly the cap is accepted.
					if (out.size() + n > maxResponseSize) {
						throw new IOException("response over " + maxResponseSize + " bytes");
					}
					out.write(buf, 0, n);
				}
			}
			// A Content-Type header that names no charset falls back to UTF-8.
			Charset charset = ContentType.getOrDefault(entity).getCharset();
			return new String(out.toByteArray(), charset == null ? UTF8 : charset);
		});
	}

}
