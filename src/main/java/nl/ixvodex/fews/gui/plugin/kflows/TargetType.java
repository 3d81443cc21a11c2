/*
 * Names the three kinds of target value by the label that also serves as each Target's id, and
 * maps a label back to its constant.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;

public enum TargetType {
	TARGET("Target"),
	UPPER_LIMIT("Upper limit"), LOWER_LIMIT("Lower limit");

	/**
	 * Filled once in the static initialiser from every constant's label.
	 */
	private static final Map<String, TargetType> MAP;

	static {
		final TargetType[] values = TargetType.class.getEnumConstants();
		MAP = new HashMap<String, TargetType>(values.length);
		for (TargetType value : values) {
			CollectionUtils.extend(MAP, value.id, value);
		}
	}

	private final String id;

	private TargetType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns null for a label that matches no constant.
	 */
	public static TargetType get(String id) {
		return MAP.get(id);
	}
}
