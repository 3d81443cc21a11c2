/*
 * Mutable external identifier of parameter, location, ensemble and ensemble member ids; qualifier
 * ids can only be added here, not read, and copyFrom takes another instance.
 */
package nl.ixvodex.fews.openapi;

public interface ExternalId {

    String getParameterId();

    String getLocationId();

    String getEnsembleId();

    String getEnsembleMemberId();

    void setParameterId(String parameterId);

    void setLocationId(String locationId);

    void setEnsembleId(String ensembleId);

    void setEnsembleMemberId(String memberId);

    void addQualifierId(String qualifierId);

    void copyFrom(ExternalId other);
}
