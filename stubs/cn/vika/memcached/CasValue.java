/*
 * Stand-in for the CasValue of the maker's memcached client library, which is not served: a value
 * read with gets and the cas unique it was read under.
 */
package cn.vika.memcached;

public class CasValue<T> {

	private final T value;

	private final long casUnique;

	public CasValue(T value, long casUnique) {
		this.value = value;
		this.casUnique = casUnique;
	}

	public T getValue() {
		return value;
	}

	public boolean hasCasUnique() {
		return casUnique != 0;
	}

	public long getCasUnique() {
		return casUnique;
	}
}
