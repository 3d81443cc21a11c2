/*
 * Read-only internal identifier made of a location, a parameter, an ensemble id and an ensemble
 * member id.
 */
package nl.ixvodex.fews.openapi;

public interface InternalId {

    Location getLocation();

    Parameter getParameter();

    String getEnsembleId();

    String getEnsembleMemberId();
}
