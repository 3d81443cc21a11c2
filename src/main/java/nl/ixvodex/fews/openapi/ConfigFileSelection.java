/*
 * Interface that returns a ConfigFile for a string id, typed by an Identifiable parameter D.
 */
package nl.ixvodex.fews.openapi;

import nl.ixvodex.util.Identifiable;

public interface ConfigFileSelection<D extends Identifiable> {

    ConfigFile get(final String id);
}
