/*
 * Interface that gives the default ConfigFileSelection for a group of configuration files, with
 * the same Identifiable type parameter.
 */
package nl.ixvodex.fews.openapi;

import nl.ixvodex.util.Identifiable;

public interface ConfigFiles<D extends Identifiable> {

    ConfigFileSelection<D> getDefaults();
}
