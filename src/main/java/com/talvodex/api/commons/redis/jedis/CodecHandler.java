/*
 * Java picks the overload by static type. A String becomes UTF-8 text, and an Integer takes the
 * Number form, so 42 is stored as the bytes of "42". Other Serializable objects are
 * Java-serialized, and a serialization failure is rethrown as JedisException.
 */
package com.talvodex.api.commons.redis.jedis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.SafeEncoder;

/**
 * 把key和value编码为redis的byte[]：字符串按UTF-8，数字按十进制文本(可incr)，其它按java序列化.
 */
public class CodecHandler {

	public static byte[] encode(String value) {
		return SafeEncoder.encode(value);
	}

	public static byte[] encode(Number value) {
		return SafeEncoder.encode(String.valueOf(value));
	}

	public static byte[] encode(Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new JedisException("serialize fail: " + value, e);
		}
	}
}
