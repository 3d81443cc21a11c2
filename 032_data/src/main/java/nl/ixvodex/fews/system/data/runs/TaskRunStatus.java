/*
 * Maps one-letter task run status ids to enum constants, each carrying boolean traits unpacked
 * from a bit mask of Flags at construction. get resolves an id through a hash set keyed on the
 * id's hash code, and getAggregatedStatus reduces several statuses to one by a fixed priority.
 * Callers read the traits through the is-methods, and toApproved picks an approved constant from
 * the success trait.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum TaskRunStatus {
    INVALID("I", 0), 
    PENDING("P", 0),
    /**
     * The TERMINATED_FLAG and REDUNDANT_FLAG bits set in these masks are not read by the
     * constructor, so terminated and redundant states are tested by identity in
     * isCompletedOrTerminated and isRedundant.
     */
    TERMINATED("T", Flags.TERMINATED_FLAG),
    REDUNDANT("X", Flags.REDUNDANT_FLAG),
    RUNNING("R", 0),
    FAILED("F", Flags.COMPLETED_FLAG | Flags.FAILED_FLAG),
    COMPLETED_FULLY_SUCCESSFUL("C", Flags.COMPLETED_FLAG | Flags.FULLY_SUCCESSFUL_FLAG),
    COMPLETED_PARTLY_SUCCESSFUL("D", Flags.COMPLETED_FLAG | Flags.PARTLY_SUCCESSFUL_FLAG),
    PARTLY_COMPLETED("E", Flags.COMPLETED_FLAG | Flags.TERMINATED_FLAG),
    APPROVED("A", Flags.COMPLETED_FLAG | Flags.FULLY_SUCCESSFUL_FLAG | Flags.APPROVED_FLAG),
    APPROVED_PARTLY_SUCCESSFUL("B", Flags.COMPLETED_FLAG | Flags.PARTLY_SUCCESSFUL_FLAG | Flags.APPROVED_FLAG),
    APPROVED_PARTLY_COMPLETED("G", Flags.COMPLETED_FLAG | Flags.PARTLY_SUCCESSFUL_FLAG | Flags.APPROVED_FLAG | Flags.TERMINATED_FLAG),
    PARTLY_AMALGAMATED("Y", Flags.COMPLETED_FLAG),
    AMALGAMATED("M", Flags.COMPLETED_FLAG | Flags.AMALGAMATED_FLAG),
    AMALGAMATED_KEEP_METADATA("K", Flags.COMPLETED_FLAG | Flags.AMALGAMATED_FLAG),
    ;

    /**
     * Each id is a distinct single letter, so hashing the id string gives each constant its own
     * key in the set.
     */
    private static final UnmodifiableSet<TaskRunStatus> SET = new UnmodifiableSet<TaskRunStatus>(values(), status -> status.id.hashCode());

    @Nullable
    public static TaskRunStatus get(final String id) {
        Arguments.require.notNull(id);
        // Returns null when no constant has this id, for example "Z"; the id itself must not be
        // null.
        return SET.get(id.hashCode(), id, TaskRunStatus::idEquals);
    }

    private boolean idEquals(final String otherId) {
        return TextUtils.equals(id, otherId);
    }

    /**
     * Each bit is tested with its mask and only six booleans are kept; the mask itself is not
     * stored.
     */
    private TaskRunStatus(final String id, final int flags) {
        this.id = id;
        this.completed = (flags & Flags.COMPLETED_FLAG) != 0;
        this.failed = (flags & Flags.FAILED_FLAG) != 0;
        this.partlySuccessful = (flags & Flags.PARTLY_SUCCESSFUL_FLAG) != 0;
        this.fullySuccessful = (flags & Flags.FULLY_SUCCESSFUL_FLAG) != 0;
        this.approved = (flags & Flags.APPROVED_FLAG) != 0;
        this.amalgamated = (flags & Flags.AMALGAMATED_FLAG) != 0;
    }

    @Override
    public String toString() {
        return id;
    }

    public String getId() {
        return id;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isAmalgamated() {
        return amalgamated;
    }

    public boolean isAmalgamatedOrPartlyAmalgamated() {
        // PARTLY_AMALGAMATED has only the completed flag and no amalgamated flag, so it is added
        // here by identity.
        return amalgamated || this == PARTLY_AMALGAMATED;
    }

    public boolean isCompletedOrTerminated() {
        return completed || this == TERMINATED;
    }

    public boolean isRedundant() {
        return this == REDUNDANT;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isPartlySuccessful() {
        return partlySuccessful;
    }

    public boolean isFullySuccessful() {
        return fullySuccessful;
    }

    public boolean isFullyOrPartlySuccessful() {
        return fullySuccessful || partlySuccessful;
    }

    public boolean isApproved() {
        return approved;
    }

    /**
     * Priority, highest first: RUNNING, TERMINATED, FAILED, PENDING, INVALID,
     * COMPLETED_PARTLY_SUCCESSFUL, COMPLETED_FULLY_SUCCESSFUL, APPROVED_PARTLY_SUCCESSFUL,
     * APPROVED, AMALGAMATED_KEEP_METADATA, AMALGAMATED, PARTLY_AMALGAMATED. The highest one found
     * anywhere in the array wins, so {APPROVED, FAILED, RUNNING} gives RUNNING and {APPROVED,
     * FAILED} gives FAILED.
     */
    static TaskRunStatus getAggregatedStatus(final TaskRunStatus[] statuses) {
        for (final TaskRunStatus status : statuses) {
            if (status == RUNNING) {
                return RUNNING;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == TERMINATED) {
                return TERMINATED;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == FAILED) {
                return FAILED;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == PENDING) {
                return PENDING;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == INVALID) {
                return INVALID;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == COMPLETED_PARTLY_SUCCESSFUL) {
                return COMPLETED_PARTLY_SUCCESSFUL;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == COMPLETED_FULLY_SUCCESSFUL) {
                return COMPLETED_FULLY_SUCCESSFUL;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == APPROVED_PARTLY_SUCCESSFUL) {
                return APPROVED_PARTLY_SUCCESSFUL;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == APPROVED) {
                return APPROVED;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == AMALGAMATED_KEEP_METADATA) {
                return AMALGAMATED_KEEP_METADATA;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == AMALGAMATED) {
                return AMALGAMATED;
            }
        }

        for (final TaskRunStatus status : statuses) {
            if (status == PARTLY_AMALGAMATED) {
                return PARTLY_AMALGAMATED;
            }
        }

        // Reached for an empty array, or for one holding only REDUNDANT, PARTLY_COMPLETED,
        // APPROVED_PARTLY_COMPLETED or null entries, because none of the loops above matches
        // these.
        return INVALID;
    }

    public TaskRunStatus toApproved() {
        // Any status without the fully successful flag, including FAILED or PENDING, maps to
        // APPROVED_PARTLY_SUCCESSFUL.
        return fullySuccessful ? APPROVED : APPROVED_PARTLY_SUCCESSFUL;
    }

    /**
     * Each trait has its own bit, so a constant's mask is the OR of its traits; for example,
     * FAILED is 1 | 2 = 3.
     */
    interface Flags {
        int COMPLETED_FLAG = 1 << 0;
        int FAILED_FLAG = 1 << 1;
        int PARTLY_SUCCESSFUL_FLAG = 1 << 2;
        int FULLY_SUCCESSFUL_FLAG = 1 << 3;
        int APPROVED_FLAG = 1 << 4;
        int AMALGAMATED_FLAG = 1 << 5;
        int TERMINATED_FLAG = 1 << 6;
        int REDUNDANT_FLAG = 1 << 7;
    }

    private final String id;
    private final boolean completed;
    private final boolean failed;
    private final boolean partlySuccessful;
    private final boolean fullySuccessful;
    private final boolean approved;
    private final boolean amalgamated;
}
