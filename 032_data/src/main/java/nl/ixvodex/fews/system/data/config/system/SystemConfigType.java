/*
 * Maps configuration file names to a fixed set of system configuration types, each keyed by its id
 * string. Lookup by file tries an exact id match first, then a prefix match for types whose
 * configuration may be split over several files.
 */
package nl.ixvodex.fews.system.data.config.system;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum SystemConfigType implements Identifiable {
	EXPLORER("Explorer"),
	TIME_SERIES_DISPLAY_CONFIG("TimeSeriesDisplayConfig"),
	ARCHIVES("Archives"),
	DISPLAY_GROUPS("DisplayGroups", true),
	LOCATION_ICONS("LocationIcons"),
	USER_GROUPS("UserGroups"),
	COLOR_SCHEMES("ColorSchemes"),
	CUSTOM_COLORS("CustomColors"),
	PERMISSIONS("Permissions"),
	WEB_OPERATOR_CLIENT("WebOperatorClient");

	private static final SystemConfigType[] ARRAY = values();
	/**
	 * Each constant is hashed by its id, so get(String) can find it from a file name's hashCode.
	 */
	private static final UnmodifiableSet<SystemConfigType> SET = new UnmodifiableSet<>(
			values(), c -> c.id.hashCode());

	public static final UnmodifiableSet<String> OBSOLETE_IDS = new UnmodifiableSet<>(
			new String[]{"ModuleDescriptors", "DisplayDescriptors", "DisplayInstanceDescriptors"});

	@Nullable
	private static SystemConfigType get(final String fileName) {
		Arguments.require.notNull(fileName);
		// The hash only narrows the candidates and idEquals decides. The result is null when no id
		// equals the whole name.
		return SET.get(fileName.hashCode(), fileName, (c, n) -> c.idEquals(n));
	}

	private boolean idEquals(final String name) {
		return TextUtils.equals(id, name);
	}

	@Nullable
	public static SystemConfigType get(final ConfigFile file) {
		final SystemConfigType fileType = SystemConfigType.get(file.getName());
		if (fileType != null) return fileType;
		// split config files only need to start with the type id
		for (final SystemConfigType type : ARRAY)
			if (type.splitAllowed && file.getName().startsWith(type.id)) return type;
		return null;
	}

	private final String id;
	private final boolean splitAllowed;

	SystemConfigType(final String id) {
		this.id = id;
		splitAllowed = false;
	}

	SystemConfigType(final String id, final boolean splitAllowed) {
		this.id = id;
		this.splitAllowed = splitAllowed;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
