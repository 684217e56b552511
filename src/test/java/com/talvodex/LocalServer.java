package com.talvodex;

import java.io.File;
import java.net.Socket;

/**
 * A server process the tests start on 127.0.0.1 (memcached, redis-server, ...) and stop again.
 */
public class LocalServer {

	private final Process process;

	private LocalServer(Process process) {
		this.process = process;
	}

	/** Starts command, its output going to target/servers, and waits until port accepts. */
	public static LocalServer start(int port, String... command) throws Exception {
		// E.g. /usr/bin/memcached on port 21211 logs to target/servers/memcached-21211.log.
		File log = new File("target/servers/" + new File(command[0]).getName() + "-" + port + ".log");
		log.getParentFile().mkdirs();
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(log).start();
		final LocalServer server = new LocalServer(process);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		// Throws if the port is not open within 30 s; the started process is then left to the
		// shutdown hook.
		awaitPort(port, 30000);
		return server;
	}

	public static void awaitPort(int port, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// Polls every 100 ms; a successful connect is closed at once by try-with-resources.
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("nothing listens on 127.0.0.1:" + port, e);
				}
				Thread.sleep(100);
			}
		}
	}

	public void stop() {
		// waitFor after destroy means the process has exited when stop returns.
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the interrupted caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
