package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;

/**
 * A query field: its key and its current value, which the query editors replace.
 */
public class KeyValuePair implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _key;
	private Object _value;

	public KeyValuePair(String key, Object value) {
		_key = key;
		_value = value;
	}

	public String getKey() {
		return _key;
	}

	public Object getValue() {
		return _value;
	}

	public void setValue(Object value) {
		_value = value;
	}

	@Override
	public String toString() {
		return _key + "=" + _value;
	}
}
