/*
 * Wraps a request and an optional retry, sharing a bounded failure counter across all calls on one
 * instance. Every attempt, first or retry, moves the counter down on success or up on failure, and
 * canRetry compares it with threshold unless the global switch is closed. getAsync and postAsync
 * drive the ApacheHttpClient directly, while execute delegates both attempts to a callback.
 */
package com.talvodex.api.commons.util;

import com.talvodex.platform.commons.switcher.Switcher;
import com.talvodex.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 * 远程请求重试处理类，失败次数达到threshold时不再重试，防止雪崩
 * 失败计数成功时减一、失败时加一，取值限制在0到base之间
 * 开关feature.http.retry关闭时始终允许重试
 * 
 * <pre>
 */
public class HttpRetryHandler {

	private static final Switcher switcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
			.registerSwitcher("feature.http.retry", true);

	private final int base;
	private final int threshold;
	private ApacheHttpClient client;
	/**
	 * 失败计数器，取值范围 [0, base]
	 */
	private AtomicInteger fails;

	/**
	 * Leaves client null, so getAsync and postAsync return an empty string at once; only execute
	 * works with this constructor.
	 */
	public HttpRetryHandler() {
		this.base = 100;
		this.threshold = 20;
		this.fails = new AtomicInteger(0);
	}

	public HttpRetryHandler(int base, int threshold, ApacheHttpClient client) {
		this.base = base;
		this.threshold = threshold;
		this.client = client;
		this.fails = new AtomicInteger(0);
	}

	/**
	 * Null and empty bodies count as failures; subclasses can redefine success.
	 */
	protected boolean isSuccess(String response) {
		return response != null && !"".equals(response);
	}

	public String getAsync(String url, long timeout, String retryUrl, long retryTimeout) {
		if (this.client == null) {
			return "";
		}
		String response = this.client.getAsync(url, timeout);
		boolean success = isSuccess(response);
		statistic(success);

		// If the retry is suppressed, the first response, null or empty, is returned unchanged.
		if (!success) {
			if (!canRetry()) {
				ApiLogger.warn("suppress retry:" + retryUrl);
			} else {
				response = this.client.getAsync(retryUrl, retryTimeout);
				success = isSuccess(response);
				statistic(success);
			}
		}

		return response;
	}

	private void statistic(boolean success) {
		int count = -1;

		if (success) {
			count = fails.decrementAndGet();
		} else {
			count = fails.incrementAndGet();
		}

		// Clamps after the update; e.g. with base 100 a success at 0 briefly gives -1 and is reset
		// to 0.
		if (count < 0) {
			fails.set(0);
		} else if (count > this.base) {
			fails.set(this.base);
		}
	}

	protected boolean canRetry() {
		if (switcher.isClose()) {
			return true;
		} else {
			// With the defaults, ten calls whose first and retry attempts both fail raise the
			// count from 0 to 20, and 20 < 20 is false, so retries stop until a success brings it
			// back to 19.
			return fails.get() < threshold;
		}
	}

	int getFails() {
		return fails.get();
	}

	public String postAsync(String url, Map<String, String> parameters, String retryUrl, Map<String, String> retryParameters, int httpTimeout,
			int retryHttpTimeout) {
		if (this.client == null) {
			return "";
		}
		try {
			Future<String> future = this.client.postAsyncFuture(url, parameters);
			String response = null;
			boolean success = false;

			try {
				response = future.get(httpTimeout, TimeUnit.MILLISECONDS);
				success = isSuccess(response);
			} catch (Exception e) {
				success = false;
				ApiLogger.warn("first postAsync " + url + ", error : " + e.getMessage());
			}
			statistic(success);

			if (!success) {
				if (!canRetry()) {
					ApiLogger.warn("suppress retry:" + retryUrl);
				} else {
					try {
						Future<String> retryFuture = this.client.postAsyncFuture(retryUrl, retryParameters);
						response = retryFuture.get(retryHttpTimeout, TimeUnit.MILLISECONDS);
						success = isSuccess(response);
					} catch (Exception e) {
						success = false;
						ApiLogger.warn("retry  postAsync " + url + ", error : " + e.getMessage());
					}
					statistic(success);
				}
			}

			return response;
		} catch (Exception e) {
			ApiLogger.warn("last result postAsync " + url + ", error : " + e.getMessage());
			return null;
		}
	}

	/**
	 * 通过回调执行请求，失败且允许重试时调用回调的重试
	 * 
	 * @param callback
	 * @return
	 */
	public String execute(HttpRetryCallback callback) {
		String response = callback.execute();
		boolean success = isSuccess(response);
		statistic(success);

		if (!success) {
			if (!canRetry()) {
				ApiLogger.warn("suppress retry:");
			} else {
				response = callback.retry();
				statistic(isSuccess(response));
			}
		}

		return response;
	}

}
