/*
 * Consumes the alert appender's shared queue on its own thread. run repeats a pass until
 * stopLog(true) is seen: each pass polls messages until the queue is empty, sends each one through
 * AlertUtil, and then sleeps timmer milliseconds.
 */
package com.talvodex.api.commons.log4j;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

class DaemonLog implements Runnable {
	public static final int LOOP_COUNT = 50;

	private AtomicBoolean stopLog = new AtomicBoolean(false);
	private AtomicBoolean hasError = new AtomicBoolean(false);

	private Queue<String> logQueue;
	private String serviceName;
	private String email;
	private String mobile;
	public int timmer;

	public DaemonLog(Queue<String> queue, String serviceName, String email, String mobile, int timmer) {
		this.logQueue = queue;
		this.serviceName = serviceName;
		this.email = email;
		this.mobile = mobile;
		this.timmer = timmer;
	}

	public void stopLog(boolean stop) {
		stopLog.set(stop);
	}

	public boolean hasError() {
		return hasError.get();
	}

	public void clearError() {
		hasError.set(false);
	}

	public void run() {
		System.out.println("Start AlertMessageAppender thread.");
		for (;;) {
			readQueue();
			// The stop flag is checked only after a full drain and sleep, so close takes effect up
			// to one pass later, and messages queued after that pass are never sent.
			if (stopLog.get()) {
				break;
			}
		}
		System.out.println("Stop AlertMessageAppender thread.");
	}

	private final void readQueue() {
		String content = null;
		long lastTime = 0;
		try {
			while ((content = logQueue.poll()) != null) {
				if (System.currentTimeMillis() - lastTime > timmer) {
					AlertUtil.sendMessage(serviceName, email, mobile, content);
				}
			}
			Thread.sleep(timmer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
