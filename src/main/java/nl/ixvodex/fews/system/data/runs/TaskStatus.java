/*
 * Maps one-letter task status ids to enum constants through a hash set keyed on the id's hash
 * code; get returns null for an unknown id.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum TaskStatus {
    INVALID("I"),
    PENDING("P"),
    RUNNING("R"),
    SUSPENDED("S"),
    DELETED("D");

    private static final UnmodifiableSet<TaskStatus> SET = new UnmodifiableSet<TaskStatus>(values(), status -> status.id.hashCode());

    @Nullable
    public static TaskStatus get(final String id) {
        Arguments.require.notNull(id);

        return SET.get(id.hashCode(), id, TaskStatus::idEquals);
    }

    private boolean idEquals(final String otherId) {
        return TextUtils.equals(id, otherId);
    }

    @Override
    public String toString() {
        return name;
    }

    public String getId() {
        return id;
    }

    TaskStatus(final String id) {
        this.id = id;
        // The display name is the constant name with only its first letter upper case, so
        // SUSPENDED shows as Suspended, while getId gives "S".
        this.name = TextUtils.toFirstLetterUppercase(super.toString().toLowerCase());
    }

    private final String id;
    private final String name;
}
