/*
 * Descriptor of a system activity, exposing only an id; DataStore accepts one when creating a
 * view.
 */
package nl.ixvodex.fews.openapi;

public interface SystemActivityDescriptor {

    String getId();
}
