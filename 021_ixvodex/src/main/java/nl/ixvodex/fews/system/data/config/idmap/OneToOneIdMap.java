/*
 * Maps ids by identity: each external id is used unchanged as the key into the given Parameters
 * and LocationList, and each internal object maps back to an ExternalId built from its own ids.
 * Qualifier ids, ensembles and ensemble members are ignored, and every qualifier overload
 * delegates to its shorter form. Lookups return null when the parameter or location cannot be
 * found.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationList;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.ParameterEnsemble;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocation;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocationEnsemble;

public class OneToOneIdMap implements IdMap {
    /**
     * Used both to resolve location ids and by getLocation; set once in the constructor.
     */
    private final LocationList locations;
    private final Parameters parameters;

    public OneToOneIdMap(LocationList locations, Parameters parameters) {
        this.locations = locations;
        this.parameters = parameters;
    }

    /**
     * Reports the NONE descriptor, since no mapping configuration is applied.
     */
    public IdMapDescriptor getDescriptor() {
        return IdMapDescriptor.NONE;
    }

    public ParameterLocation getParameterLocation(String externalParameterId, String externalLocationId) {
        Parameter parameter = parameters.get(externalParameterId);
        // The parameter is checked first, so a missing parameter returns null without looking up
        // the location.
        if (parameter == null) return null;
        Location location = locations.get(externalLocationId);
        if (location == null) return null;
        return new ParameterLocation(parameter, location);
    }

    public ParameterLocation getParameterLocation(String externalParameterId, String externalParameterQualifierId, String externalLocationId) {
        // The qualifier is dropped, so two calls differing only in qualifier give equal results.
        return getParameterLocation(externalParameterId,externalLocationId);
    }
    
    public ExternalId getExternalId(Parameter parameter, Location location) {
        // The internal ids are copied straight across, e.g. parameter id "H" with location id "L1"
        // gives ExternalId("H", "L1").
        return new ExternalId(parameter.getId(), location.getId());
    }

    public ExternalId getExternalId(Parameter parameter, Location location, EnsembleMember ensembleMember) {
        // The ensemble member plays no part, so the result equals that of the two-argument form.
        return new ExternalId(parameter.getId(), location.getId());
    }

    public ExternalId[] getExternalIds(Parameter parameter, Location location, Ensemble ensemble) {
        // Always a one-element array, whatever ensemble is passed.
        return new ExternalId[]{getExternalId(parameter, location)};
    }

    public ParameterLocationEnsemble getParameterLocationEnsemble(String externalParameterId, String externalLocationId) {
        Parameter parameter = parameters.get(externalParameterId);
        if (parameter == null) return null;
        Location location = locations.get(externalLocationId);
        if (location == null) return null;
        // Built only from parameter and location, so no ensemble information is carried.
        return new ParameterLocationEnsemble(parameter, location);
    }

    public ParameterLocationEnsemble getParameterLocationEnsemble(String externalParameterId,String externalParameterQualifierId, String externalLocationId) {
        return getParameterLocationEnsemble(externalParameterId,externalLocationId);
    }

    public ParameterEnsemble getParameterEnsemble(String externalParameterId,String externalParameterQualifierId) {
    	Parameter parameter = parameters.get(externalParameterId);
    	if (parameter == null) return null;
    	// The qualifier argument is unused; only the parameter id is resolved.
    	return new ParameterEnsemble(parameter);
	}
    
    public Location getLocation(String externalLocationId) {
        // Returns the LocationList result unchecked, so handling of unknown ids is left to
        // LocationList.get.
        return locations.get(externalLocationId);
    }
}
