/*
 * Contract for one named check that reports whether its part of the system is healthy.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.healthchecker;

public interface HealthCheck {

    String getId();

    boolean isHealthy() throws Exception;

}
