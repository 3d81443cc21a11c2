/*
 * Defines six fixed log level values, "fatal" through "trace", each a singleton with an int code;
 * valueOf parses the lower-case XML text into the singleton and toString returns that text.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class LogLevelString implements Serializable {
	/**
	 * Codes rise from 0 for fatal to 5 for trace in declaration order; comparing getType values
	 * gives that order, which enumerate does not keep.
	 */
	public static final int FATAL_TYPE = 0;

	public static final LogLevelString FATAL = new LogLevelString(FATAL_TYPE, "fatal");

	public static final int ERROR_TYPE = 1;

	public static final LogLevelString ERROR = new LogLevelString(ERROR_TYPE, "error");

	public static final int WARN_TYPE = 2;

	public static final LogLevelString WARN = new LogLevelString(WARN_TYPE, "warn");

	public static final int INFO_TYPE = 3;

	public static final LogLevelString INFO = new LogLevelString(INFO_TYPE, "info");

	public static final int DEBUG_TYPE = 4;

	public static final LogLevelString DEBUG = new LogLevelString(DEBUG_TYPE, "debug");

	public static final int TRACE_TYPE = 5;

	public static final LogLevelString TRACE = new LogLevelString(TRACE_TYPE, "trace");

	/**
	 * Created after the six constants, because static fields initialize in textual order and
	 * Hashtable rejects null values.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;

	private String stringValue = null;

	private LogLevelString(final int type, final String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}

	public static Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("fatal", FATAL);
		members.put("error", ERROR);
		members.put("warn", WARN);
		members.put("info", INFO);
		members.put("debug", DEBUG);
		members.put("trace", TRACE);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * valueOf("warn") returns WARN with getType 2; "WARN" or null throws IllegalArgumentException.
	 */
	public static LogLevelString valueOf(final String string) {
		Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid LogLevelString";
			throw new IllegalArgumentException(err);
		}
		return (LogLevelString) obj;
	}
}
