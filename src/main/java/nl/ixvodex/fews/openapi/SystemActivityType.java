/*
 * Marker interface with no members; TaskDispatcher.dispatch takes one beside the task properties.
 */
package nl.ixvodex.fews.openapi;

public interface SystemActivityType {
}
