package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;

/**
 * Identity is the id alone. The type takes no part in equals or hashCode.
 */
public final class SystemActivityDescriptor implements None {
	/**
	 * Sentinel that equals only itself, never a descriptor built with id "none".
	 */
	public static final SystemActivityDescriptor NONE = new SystemActivityDescriptor();

	public static final Clasz<SystemActivityDescriptor> clasz = Clasz.get(SystemActivityDescriptor.class);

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

	private volatile boolean temporary = false;
	private volatile boolean partOfBranch = false;
	private volatile long localAvailableTime = Long.MIN_VALUE;

	/**
	 * The time the row became available in the local data store; Long.MIN_VALUE until it is read
	 * or written there.
	 */
	public long getLocalAvailableTime() {
		return localAvailableTime;
	}

	public void setLocalAvailableTime(long localAvailableTime) {
		this.localAvailableTime = localAvailableTime;
	}

	public boolean isNone() {
		return this == NONE;
	}

	/**
	 * Orders by id.
	 */
	public int compareTo(SystemActivityDescriptor o) {
		return id.compareTo(o.id);
	}

	public boolean fastEquals(SystemActivityDescriptor o) {
		return equals(o);
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean isPartOfBranch() {
		return partOfBranch;
	}

	public void markPartOfBranch() {
		partOfBranch = true;
	}

	/**
	 * None of the activity types of this version come from an archive.
	 */
	public boolean isFromArchive() {
		return false;
	}

	/**
	 * (used by the forecasting shell before it runs a dispatched task run) The central data store
	 * marks the activity new, so the index of its time series is scanned again. An activity of
	 * this store is added to the store it runs in, whose index already holds it: no mark needed.
	 */
	public void markNew() {
	}

	/**
	 * Task runs of this version are never split into partitions.
	 */
	public boolean isPartitionedRun() {
		return false;
	}

	public short getPartitionCount() {
		return 0;
	}

	/**
	 * The id is prefix, main id digits and optionally '_' and sub id digits, for example "x0012_3"
	 * gives prefix "x00", main id 12 and sub id 3. -1 marks an absent main or sub id.
	 */
	public String getIdPrefix() {
		return id.substring(0, TaskRunIdDecorationUtils.getIdPrefixLength(id));
	}

	public int getMainIntId() {
		int prefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
		return TaskRunIdDecorationUtils.getMainIntId(id, prefixLength, TaskRunIdDecorationUtils.getMainIntIdLength(id, prefixLength));
	}

	public int getSubIntId() {
		int prefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
		return TaskRunIdDecorationUtils.getSubIntId(id, prefixLength, TaskRunIdDecorationUtils.getMainIntIdLength(id, prefixLength));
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
