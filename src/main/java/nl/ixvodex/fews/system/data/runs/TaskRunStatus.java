/*
 * Enumerates task run states, each with a one-letter id used for lookup by get and returned by
 * toString, plus a bit mask decoded once in the constructor into boolean predicates.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Map;

public enum TaskRunStatus {
    /**
     * Flags 0 make all five predicates false for INVALID, PENDING, TERMINATED and RUNNING.
     */
    INVALID(0, "I"),
    PENDING(0, "P"),
    TERMINATED(0, "T"),
    RUNNING(0, "R"),
    /**
     * 3 is COMPLETED_FLAG plus FAILED_FLAG, so a failed run also counts as completed.
     */
    FAILED(3, "F"),
	/**
	 * 9 is COMPLETED_FLAG plus FULLY_SUCCESSFUL_FLAG.
	 */
	COMPLETED_FULLY_SUCCESSFUL(9, "C"),
    /**
     * 5 is COMPLETED_FLAG plus PARTLY_SUCCESSFUL_FLAG.
     */
    COMPLETED_PARTLY_SUCCESSFUL(5, "D"),
    /**
     * 25 is APPROVED_FLAG, FULLY_SUCCESSFUL_FLAG and COMPLETED_FLAG, so approved runs still report
     * completed and fully successful.
     */
    APPROVED(25, "A"),
    /**
     * 21 is APPROVED_FLAG, PARTLY_SUCCESSFUL_FLAG and COMPLETED_FLAG.
     */
    APPROVED_PARTLY_SUCCESSFUL(21, "B");

    /**
     * Older names of the same statuses, as used by the dispatcher.
     */
    public static final TaskRunStatus COMPLETED_FULLY_SUCCESFULLY = COMPLETED_FULLY_SUCCESSFUL;
    public static final TaskRunStatus COMPLETED_PARTLY_SUCCESFULLY = COMPLETED_PARTLY_SUCCESSFUL;
    public static final TaskRunStatus APPROVED_PARTLY_SUCCESFULLY = APPROVED_PARTLY_SUCCESSFUL;

	interface Flags {
		int COMPLETED_FLAG = 0x1;
        int FAILED_FLAG = 0x2;
		int PARTLY_SUCCESSFUL_FLAG = 0x4;
		int FULLY_SUCCESSFUL_FLAG = 0x8;
		int APPROVED_FLAG = 0x10;
    }

    /**
     * Maps each one-letter id to its constant; the ids are distinct, so no entry overwrites
     * another.
     */
    private static final Map<String, TaskRunStatus> MAP;
    static {
        final TaskRunStatus[] constants = TaskRunStatus.class.getEnumConstants();
        MAP = new HashMap<String, TaskRunStatus>(constants.length);
        for (final TaskRunStatus constant : constants) {
            MAP.put(constant.id, constant);
        }
    }

    private final String id;
	private final boolean completed;
    private final boolean failed;
	private final boolean partlySuccessFul;
    private final boolean fullySuccessFul;
    private final boolean approved;


    /**
     * Null is rejected, while an unknown id such as "X" returns null rather than throwing.
     */
    public static TaskRunStatus get(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("argument name");
        }
        return MAP.get(name);
    }

    TaskRunStatus(final int flags, final String id) {
        this.id = id;
		completed = (flags & Flags.COMPLETED_FLAG) != 0;
        failed = (flags & Flags.FAILED_FLAG) != 0;
		partlySuccessFul = (flags & Flags.PARTLY_SUCCESSFUL_FLAG) != 0;
		fullySuccessFul = (flags & Flags.FULLY_SUCCESSFUL_FLAG) != 0;
		approved = (flags & Flags.APPROVED_FLAG) != 0;
	}

    public String toString() {
        return id;
    }

    public String getId() {
        return id;
    }

	public boolean isCompleted() {
        return completed;
    }

    public boolean isFailed() {
        return failed;
    }

	public boolean isPartlySuccessFul() {
		return partlySuccessFul;
	}

	public boolean isFullySuccessFul() {
        return fullySuccessFul;
    }

	/**
	 * True for COMPLETED and APPROVED states of either kind, false for FAILED and all zero-flag
	 * states.
	 */
	public boolean isFullyOrPartlySuccessful() {
		return fullySuccessFul || partlySuccessFul;
	}

	public boolean isApproved() {
        return approved;
    }

}
