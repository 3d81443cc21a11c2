/*
 * Status of a task run, exposing only an id.
 */
package nl.ixvodex.fews.openapi;

public interface TaskRunStatus {

    String getId();
}
