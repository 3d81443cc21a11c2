package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Map;

public enum SystemActivityType {
	SO("SO"),
	FS("FS"),
	OC("OC"),
	MC("MC"),
	MCP("MCP"),
	IFD("IFD"),
	SSD("SSD"),
	/**
	 * The shared activity under which series read from an outside archive are stored.
	 */
	ARCHIVE_INTEGRATION("ARCHIVE_INTEGRATION"),
	/**
	 * A task run read back from an archive (the task runs named in archived forecaster notes).
	 */
	ARCHIVE_IMPORT("ARCHIVE_IMPORT");

	/**
	 * Built once at class load. get returns null for an unknown name and throws on a null name.
	 */
	private static final Map<String, SystemActivityType> MAP;
	static {
		SystemActivityType[] constants = SystemActivityType.class.getEnumConstants();
		MAP = new HashMap<>(constants.length);
		for (SystemActivityType constant : constants) {
			MAP.put(constant.name, constant);
		}
	}

	public static SystemActivityType get(String name) {
		if (name == null) {
			throw new NullPointerException("argument name");
		}
		return MAP.get(name);
	}

	private final String name;

	SystemActivityType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
