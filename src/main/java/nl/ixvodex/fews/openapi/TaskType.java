/*
 * Marker interface; the factory creates a single task from a Date and TaskProperties accepts it.
 */
package nl.ixvodex.fews.openapi;

public interface TaskType {
}
