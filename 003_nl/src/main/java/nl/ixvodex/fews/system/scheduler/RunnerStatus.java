/*
 * Pairs a status number with a name to describe a runner's state, with three shared instances and
 * a public constructor for others.
 */
package nl.ixvodex.fews.system.scheduler;

/**
 * equals is not overridden, so two instances with the same number and name are distinct; compare
 * against the constants by reference or through getStatus.
 */
public final class RunnerStatus {

    /** Status number. */
    private final int status;

    /** Status name. */
    private final String name;

    /** Created. */
    public static final RunnerStatus STATUS_CREATED = new RunnerStatus(0, "created");

    /** Started. */
    public static final RunnerStatus STATUS_STARTED = new RunnerStatus(1, "started");

    /** Canceled. */
    public static final RunnerStatus STATUS_CANCELED = new RunnerStatus(4, "canceled");

    /**
     * Constructor
     */
    public RunnerStatus(int debugStatus, String debugName) {
        status = debugStatus;
        name = debugName;
    }

    @Override
    public String toString() {
        // For STATUS_STARTED the text is "RunnerStatus:", then 1, then started, each followed by a
        // line break.
        StringBuilder stringRepresentation = new StringBuilder();

        stringRepresentation.append("RunnerStatus:\n");
        stringRepresentation.append(status);
        stringRepresentation.append('\n');
        stringRepresentation.append(name);
        stringRepresentation.append('\n');

        return stringRepresentation.toString();
    }

    public String getName() {
        return name;
    }

    /**
     * Get status of this Runner.
     *
     * @return Status of this Runner
     */
    public int getStatus() {
        return status;
    }

}
