/*
 * Forwards log4j messages to an alert channel without blocking on the network. append pushes each
 * event's message onto a lock-free queue shared with a DaemonLog thread, and that thread drains
 * the queue and sends alerts through AlertUtil. The setters must run before activateOptions so the
 * daemon gets the configured values, and activateOptions must run before close, which dereferences
 * the daemon it creates.
 */
package com.talvodex.api.commons.log4j;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 描述：报警消息的appender
 */
public class AlertMessageAppender extends AppenderSkeleton {
	private Queue<String> logQueue = new ConcurrentLinkedQueue<String>();
	private static int DEFAULT_TIMMER = 100;
	private String serviceName;
	private String email;
	private String mobile;
	public int timmer;

	private DaemonLog daemonLog;

	public AlertMessageAppender() {

	}

	@Override
	public void activateOptions() {
		// 未设置时使用默认间隔
		if (timmer == 0) {
			timmer = DEFAULT_TIMMER;
		}
		daemonLog = new DaemonLog(logQueue, serviceName, email, mobile, timmer);
		new Thread(daemonLog).start();
	}

	@Override
	public void append(LoggingEvent event) {
		try {
			logQueue.add(event.getRenderedMessage());
			// Above 50000 queued messages, each further event costs its logging thread a 50 ms
			// sleep as backpressure, but it is still enqueued, so the queue has no hard bound.
			if (logQueue.size() > 50000) {
				if (logQueue.size() > 60000) {
					System.out.println(logQueue.size());
				}
				Thread.sleep(50);
			}
		} catch (Exception te) {
			te.printStackTrace();
		}
	}

	@Override
	public void close() {
		daemonLog.stopLog(true);
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTimmer(int timmer) {
		this.timmer = timmer;
	}

};
