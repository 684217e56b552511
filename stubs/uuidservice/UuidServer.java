/*
 * Stand-in for the maker's uuid service, which can't be had: it speaks memcached's text protocol
 * and answers each get with a new id made by the project's UuidSimulator for the idc given at its
 * start. A key that starts with a BizFlag's value and "_" gets a spec id for that flag.
 * Start: java -cp <classpath> uuidservice.UuidServer <port> <idc>
 */
package uuidservice;

import com.talvodex.api.commons.util.id.UuidConst;
import com.talvodex.api.commons.util.id.UuidSimulator;

import java.nio.charset.StandardCharsets;

import textproto.MemcacheTextServer;

public class UuidServer extends MemcacheTextServer {

	private final UuidSimulator simulator;

	public UuidServer(long idc) {
		simulator = new UuidSimulator(idc);
	}

	@Override
	protected Item get(String key) {
		UuidConst.BizFlag flag = null;
		for (UuidConst.BizFlag bizFlag : UuidConst.BizFlag.values()) {
			if (key.startsWith(bizFlag.getValue() + "_")) {
				flag = bizFlag;
			}
		}
		long now = System.currentTimeMillis();
		long id;
		try {
			id = flag == null ? simulator.generateId(now) : simulator.generateSpecId(now, flag);
		} catch (IllegalArgumentException e) {
			// a default idc makes no spec ids: a miss
			return null;
		}
		return new Item(0, String.valueOf(id).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected boolean set(String key, Item item) {
		return false;
	}

	public static void main(String[] args) throws Exception {
		new UuidServer(Long.parseLong(args[1])).start(Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}
}
