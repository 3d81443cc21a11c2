/*
 * Declares how external identifiers map to internal parameters, locations and ensembles, and back
 * again. The lookup methods take external parameter, qualifier and location strings and return
 * ParameterLocation, ParameterLocationEnsemble, ParameterEnsemble or Location objects. The
 * getExternalId methods go the other way, from internal Parameter and Location objects to
 * ExternalId values.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.ParameterEnsemble;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocation;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocationEnsemble;

public interface IdMap {

    IdMapDescriptor getDescriptor();

    /**
     * Resolves an external parameter and location pair to its internal parameter-location
     * combination.
     */
    ParameterLocation getParameterLocation(String externalParameterId, String externalLocationId);
    
    /**
     * Same lookup, with an extra qualifier id that implementations may use to tell apart
     * parameters sharing an external id.
     */
    ParameterLocation getParameterLocation(String externalParameterId, String externalParameterQualifierId, String externalLocationId);

    ExternalId getExternalId(Parameter parameter, Location location);

    // Ensemble member aware mapping
    ExternalId getExternalId(Parameter parameter, Location location, EnsembleMember ensembleMember);
    
    //return all ExternalIDs linked to ParLoc
    ExternalId[] getExternalIds(Parameter parameter, Location location, Ensemble ensemble);

    /**
     * Same lookup as getParameterLocation, but the result is a ParameterLocationEnsemble.
     */
    ParameterLocationEnsemble getParameterLocationEnsemble(String externalParameterId, String externalLocationId);
    ParameterLocationEnsemble getParameterLocationEnsemble(String externalParameterId, String externalParameterQualifierId, String externalLocationId);
    
    /**
     * Resolves only the parameter side, so no location id is taken.
     */
    ParameterEnsemble getParameterEnsemble(String externalParameterId, String externalParameterQualifierId);

    Location getLocation(String externalLocationId);

}
