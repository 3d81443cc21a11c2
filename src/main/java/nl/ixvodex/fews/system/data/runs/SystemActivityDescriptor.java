package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.TextUtils;

/**
 * Identity is the id alone. The type takes no part in equals or hashCode.
 */
public final class SystemActivityDescriptor {
	/**
	 * Sentinel that equals only itself, never a descriptor built with id "none".
	 */
	public static final SystemActivityDescriptor NONE = new SystemActivityDescriptor();

	private final String id;
	private final SystemActivityType type;

	private SystemActivityDescriptor() {
		id = "none";
		type = SystemActivityType.FS;
	}

	public SystemActivityDescriptor(String id, SystemActivityType type) {
		if (id == null) {
			throw new IllegalArgumentException("id == null");
		}
		if (type == null) {
			throw new IllegalArgumentException("type == null");
		}

		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public boolean idEquals(String id) {
		return TextUtils.equals(this.id, id);
	}

	public SystemActivityType getType() {
		return type;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (this == NONE || o == NONE) {
			return false;
		}
		if (o == null) {
			return false;
		}
		// Equal ids give equal hashes, so this cheap rejection never drops a real match.
		if (hashCode() != o.hashCode()) {
			return false;
		}
		if (SystemActivityDescriptor.class != o.getClass()) {
			return false;
		}
		return equals((SystemActivityDescriptor)o);

	}

	public boolean equals(SystemActivityDescriptor o) {
		if (this == o) {
			return true;
		}
		if (this == NONE || o == NONE) {
			return false;
		}
		if (o == null) {
			return false;
		}
		return TextUtils.equals(id, o.id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
