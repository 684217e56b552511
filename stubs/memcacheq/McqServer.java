/*
 * Stand-in for MemcacheQ, the queue server the MCQ clients talk to, which isn't packaged here:
 * set of a key appends the message to that queue, get removes and returns the oldest one.
 * Start it with: java -cp target/classes memcacheq.McqServer PORT
 */
package memcacheq;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import textproto.MemcacheTextServer;

public class McqServer extends MemcacheTextServer {

	private final Map<String, LinkedList<Item>> queues = new HashMap<String, LinkedList<Item>>();

	@Override
	protected synchronized Item get(String key) {
		LinkedList<Item> queue = queues.get(key);
		return queue == null ? null : queue.poll();
	}

	@Override
	protected synchronized boolean set(String key, Item item) {
		LinkedList<Item> queue = queues.get(key);
		if (queue == null) {
			queue = new LinkedList<Item>();
			queues.put(key, queue);
		}
		return queue.add(item);
	}

	public static void main(String[] args) throws Exception {
		new McqServer().start(Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}
}
