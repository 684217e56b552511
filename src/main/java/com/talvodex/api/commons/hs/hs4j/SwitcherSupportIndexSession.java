/*
 * Decorates an hs4j IndexSession so that requests to a HandlerSocket server on the ignore list
 * fail with HandlerSocketException before reaching the wrapped session. The check runs on every
 * find, update, delete and insert and on createStatement, and it reads the list at call time, so
 * switching a server off or on needs no new session. getIndexId and getColumns are passed through
 * without the check.
 */
package com.talvodex.api.commons.hs.hs4j;

import com.google.code.hs4j.FindOperator;
import com.google.code.hs4j.IndexSession;
import com.google.code.hs4j.ModifyStatement;
import com.google.code.hs4j.exception.HandlerSocketException;
import com.google.code.hs4j.impl.HSClientImpl;
import com.talvodex.api.commons.util.TalvodexProperties;

import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.util.concurrent.TimeoutException;

/**
 * 把每个调用交给被包装的session；client的server（主机名或IP:port）被设为ignoreDb时
 * （"setWeiboProperties ignoreDb host:port"），每个调用都抛HandlerSocketException。
 */
public class SwitcherSupportIndexSession implements IndexSession {

	/**
	 * Used only for its remote address, which names the server to test against the ignore list.
	 */
	private final HSClientImpl client;
	private final IndexSession session;

	public SwitcherSupportIndexSession(HSClientImpl client, IndexSession session) {
		this.client = client;
		this.session = session;
	}

	private void checkIgnored() throws HandlerSocketException {
		InetSocketAddress addr = client.getRemoteAddr();
		String server = addr.getHostName() + ":" + addr.getPort();
		if (TalvodexProperties.isDbIgnored(server)
				|| TalvodexProperties.isDbIgnored(addr.getAddress().getHostAddress() + ":" + addr.getPort())) {
			// The message carries the hostname form even when it was the IP form that matched.
			throw new HandlerSocketException("db ignored: " + server);
		}
	}

	public int getIndexId() {
		return session.getIndexId();
	}

	public String[] getColumns() {
		return session.getColumns();
	}

	/**
	 * Each data method checks before delegating, so an ignored server never sees the request.
	 * Exceptions from the wrapped session pass through unchanged.
	 */
	public ResultSet find(String[] values, FindOperator operator, int limit, int offset) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.find(values, operator, limit, offset);
	}

	public ResultSet find(String[] values) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.find(values);
	}

	public int update(String[] values, String[] newValues, FindOperator operator, int limit, int offset) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.update(values, newValues, operator, limit, offset);
	}

	public int update(String[] values, String[] newValues, FindOperator operator) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.update(values, newValues, operator);
	}

	public int delete(String[] values, FindOperator operator, int limit, int offset) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.delete(values, operator, limit, offset);
	}

	public int delete(String[] values, FindOperator operator) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.delete(values, operator);
	}

	public int delete(String[] values) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.delete(values);
	}

	public boolean insert(String[] values) throws InterruptedException, TimeoutException, HandlerSocketException {
		checkIgnored();
		return session.insert(values);
	}

	public ModifyStatement createStatement() throws HandlerSocketException {
		checkIgnored();
		return session.createStatement();
	}
}
