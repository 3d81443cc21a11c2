package nl.ixvodex.fews.system.scheduler;

/**
 * An object of runner is used to handle the Task object created.
 */
public interface Runner {

    void start();

    void cancel();

    /**
     * Statuses are compared by instance, since RunnerStatus does not override equals.
     */
    RunnerStatus getStatus();

}
