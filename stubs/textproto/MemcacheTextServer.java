/*
 * Stand-in base for the maker's own servers that speak memcached's text protocol (the MemcacheQ
 * queue and the uuid service), which can't be had: it serves get and set over TCP on a port given
 * at its start and leaves what a key means to its subclass.
 */
package textproto;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MemcacheTextServer {

	/** A stored value with the flags its client gave it. */
	public static class Item {
		public final int flags;
		public final byte[] data;

		public Item(int flags, byte[] data) {
			this.flags = flags;
			this.data = data;
		}
	}

	private ServerSocket serverSocket;

	private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());

	/** The item for a get of key, or null for a miss. */
	protected abstract Item get(String key);

	/** Whether a set of key was stored. */
	protected abstract boolean set(String key, Item item);

	public void start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(getClass().getSimpleName() + "-" + port) {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						sockets.add(socket);
						Thread worker = new Thread() {
							@Override
							public void run() {
								serve(socket);
							}
						};
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the port and every open connection. */
	public void stop() throws IOException {
		serverSocket.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String line;
			while ((line = readLine(in)) != null) {
				String[] parts = line.trim().split(" +");
				String cmd = parts[0];
				if ((cmd.equals("get") || cmd.equals("gets")) && parts.length > 1) {
					for (int i = 1; i < parts.length; i++) {
						Item item = get(parts[i]);
						if (item != null) {
							out.write(("VALUE " + parts[i] + " " + item.flags + " " + item.data.length + "\r\n")
									.getBytes(StandardCharsets.UTF_8));
							out.write(item.data);
							out.write("\r\n".getBytes(StandardCharsets.UTF_8));
						}
					}
					reply(out, "END");
				} else if (cmd.equals("set") && parts.length >= 5) {
					byte[] data = new byte[Integer.parseInt(parts[4])];
					for (int read = 0; read < data.length;) {
						int n = in.read(data, read, data.length - read);
						if (n < 0) {
							return;
						}
						read += n;
					}
					readLine(in);
					boolean stored = set(parts[1], new Item(Integer.parseInt(parts[2]), data));
					if (!(parts.length > 5 && parts[5].equals("noreply"))) {
						reply(out, stored ? "STORED" : "NOT_STORED");
					}
				} else if (cmd.equals("version")) {
					reply(out, "VERSION " + getClass().getSimpleName());
				} else if (cmd.equals("quit")) {
					break;
				} else {
					reply(out, "ERROR");
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				sockets.remove(socket);
				socket.close();
			} catch (IOException e) {
				// nothing left to close
			}
		}
	}

	private static void reply(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				break;
			}
			if (b != '\r') {
				buf.write(b);
			}
		}
		if (b == -1 && buf.size() == 0) {
			return null;
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
