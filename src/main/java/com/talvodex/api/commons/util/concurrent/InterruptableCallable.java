/*
 * Callable that gives up once too long has passed since it was constructed: call returns null
 * without running reallyCall if maxWaitTime milliseconds have elapsed.
 */
package com.talvodex.api.commons.util.concurrent;

import java.util.concurrent.Callable;

/**
 * 一个可以被中断的Callable
 */
public abstract class InterruptableCallable<V> implements Callable<V> {
	public static final long DEFAULT_MAX_WAIT_TIME = 500;

	protected long startTime;
	protected long maxWaitTime;

	public InterruptableCallable() {
		this(DEFAULT_MAX_WAIT_TIME);
	}

	public InterruptableCallable(long maxWaitTime) {
		this.maxWaitTime = maxWaitTime;
		// The clock starts at construction, not at submission, so queue time counts; with the 500
		// ms default, a task first run 600 ms after creation returns null.
		this.startTime = System.currentTimeMillis();
	}

	protected boolean preCheck() {
		return System.currentTimeMillis() - startTime < maxWaitTime;
	}

	@Override
	public V call() throws Exception {
		if (!preCheck())
			return null;
		return reallyCall();
	}

	public abstract V reallyCall() throws Exception;
}
