/*
 * Keeps a bounded in-memory queue of strings backed by a log file, so elements not yet removed
 * survive a restart. init replays the log, loads what remains into the queue and rewrites the log
 * compactly; it runs once both path and capacity are set, in either order. offer logs a "+" line,
 * getAll drains the queue without logging, and remove logs "-" lines, so drained elements return
 * on restart until remove is called for them.
 */
package com.talvodex.api.commons.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 简单的持久化队列：元素同时记录在日志文件中，队列里面的数据可以丢失.
 * 日志格式: "+ 元素" 表示加入, "- 元素" 表示移除, 启动时相互抵消后恢复到队列.
 */
public class LocalPersistQueue {

	public static final String PLUS_SIGN = "+";
	public static final String MINUS_SIGN = "-";

	public static final int MAX_LOG_SIZE = 1048576;

	private String path;

	private RandomAccessFile raf;

	private int capacity;

	private ArrayBlockingQueue<String> queue;

	public void setPath(String path) {
		this.path = path;
		try {
			init();
		} catch (Exception e) {
			ApiLogger.warn("init error:", e);
		}
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
		// Sized one above capacity; offer only adds while size is below capacity and flushes once
		// it is reached.
		queue = new ArrayBlockingQueue<String>(this.capacity + 1);
		try {
			init();
		} catch (Exception e) {
			ApiLogger.warn("init error:", e);
		}
	}

	public void init() throws IOException {
		if (path == null || queue == null) {
			return;
		}
		// "rws" to keep every bytes is saved
		raf = new RandomAccessFile(path, "rws");
		Set<String> elements = new HashSet<String>();
		String line;
		while ((line = raf.readLine()) != null) {
			// readLine turns each byte into one char, so the text is turned back into bytes and
			// decoded as UTF-8 to match writeLine.
			line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
			// Split at the first space only, so elements may contain spaces; replay through a set
			// means "+ a", "+ b", "- a" leaves just b, and duplicates collapse.
			String[] parts = line.split(" ", 2);
			if (parts[0].equals(PLUS_SIGN)) {
				elements.add(parts[1]);
			} else if (parts[0].equals(MINUS_SIGN)) {
				elements.remove(parts[1]);
			} else {
				ApiLogger.error("unknow line in log: " + line + " " + path);
			}
		}
		if (elements.size() >= capacity) {
			raf.close();
			throw new RuntimeException("too much elements in file : " + path
					+ " num: " + elements.size());
		}
		queue.addAll(elements);
		// Truncating also moves the file pointer back to 0, so the compacted lines are written
		// from the start.
		raf.setLength(0);
		for (String e : elements) {
			writeLine(PLUS_SIGN, e);
		}
	}

	/**
	 * Returns null when the element was queued and logged; any returned list holds elements for
	 * the caller to handle. When full, the whole queue plus the new element is handed back and the
	 * log emptied.
	 */
	public synchronized List<String> offer(String element) throws Exception {
		List<String> result = new ArrayList<String>();
		if (queue.size() >= capacity) {
			queue.drainTo(result);
			raf.setLength(0);
			result.add(element);
			return result;
		}
		boolean succ = queue.offer(element, 10, TimeUnit.MILLISECONDS);
		if (!succ) {
			result.add(element);
			return result;
		}

		// At 1048576 bytes or more the log is rebuilt from the queue, which already holds the new
		// element, dropping all "-" history.
		if (raf.length() < MAX_LOG_SIZE) {
			try {
				writeLine(PLUS_SIGN, element);
			} catch (IOException e) {
				ApiLogger.error(element + " write to file error: " + path, e);
				result.add(element);
				return result;
			}
		} else {
			// 日志过大时，用当前队列内容重写日志
			try {
				raf.setLength(0);
				for (String e : queue) {
					writeLine(PLUS_SIGN, e);
				}
			} catch (IOException e) {
				ApiLogger.error(element + " rewrite to file error: " + path, e);
				queue.drainTo(result);
				result.add(element);
				return result;
			}
		}
		return null;
	}

	public synchronized List<String> getAll() throws Exception {
		List<String> result = new ArrayList<String>();
		queue.drainTo(result);
		return result;
	}

	public synchronized boolean remove(List<String> elements) {
		boolean result = true;
		for (String element : elements) {
			try {
				writeLine(MINUS_SIGN, element);
			} catch (IOException e) {
				ApiLogger.error("write to file error: " + path, e);
				result = false;
			}
		}
		return result;
	}

	/** One log line, in UTF-8 as init reads it back. */
	private void writeLine(String sign, String element) throws IOException {
		raf.write((sign + " " + element + "\n").getBytes("UTF-8"));
	}

	public static void main(String[] args) {

	}

}
