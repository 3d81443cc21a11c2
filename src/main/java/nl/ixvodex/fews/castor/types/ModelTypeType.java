/*
 * Defines a fixed set of five model kinds as shared instances, each pairing an int code with a
 * name. A name-keyed table built when the class loads lets valueOf turn text back into the shared
 * instance. Deserialization goes through the same lookup, so copies resolve to those instances.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

@SuppressWarnings("all")
public class ModelTypeType implements java.io.Serializable {
	public static final int FLOW_TYPE = 0;
	public static final ModelTypeType FLOW = new ModelTypeType(0, "FLOW");

	public static final int WAQ_TYPE = 1;
	public static final ModelTypeType WAQ = new ModelTypeType(1, "WAQ");

	public static final int ECO_TYPE = 2;
	public static final ModelTypeType ECO = new ModelTypeType(2, "ECO");

	public static final int WAVE_TYPE = 3;
	public static final ModelTypeType WAVE = new ModelTypeType(3, "WAVE");

	public static final int PART_TYPE = 4;
	public static final ModelTypeType PART = new ModelTypeType(4, "PART");

	/**
	 * Must stay after the five constants because static fields initialize in order and Hashtable
	 * rejects null values, so moving it earlier would make class loading fail.
	 */
	private static java.util.Hashtable _memberTable = init();

	private int type = -1;

	private String stringValue = null;

	private ModelTypeType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return type;
	}

	/**
	 * Swaps a deserialized copy for the shared instance with the same name, so == comparisons keep
	 * working.
	 */
	private Object readResolve() throws java.io.ObjectStreamException {
		return valueOf(this.stringValue);
	}

	private static java.util.Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("FLOW", FLOW);
		members.put("WAQ", WAQ);
		members.put("ECO", ECO);
		members.put("WAVE", WAVE);
		members.put("PART", PART);
		return members;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	/**
	 * Lookup is exact and case-sensitive, so "WAQ" gives WAQ while "waq" or null throws.
	 */
	public static ModelTypeType valueOf(String string) {
		Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid ModelTypeType";
			throw new IllegalArgumentException(err);
		}
		return (ModelTypeType) obj;
	}

}
