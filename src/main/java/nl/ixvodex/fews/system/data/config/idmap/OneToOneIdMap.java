/*
 * Maps between external ids, which are plain strings, and internal ids, which are region objects,
 * by using the same id string on both sides. toExternal copies the ids of the location, parameter
 * and qualifiers across, together with the ensemble fields. toInternal resolves each string,
 * ignoring case when that is enabled. An unknown location or parameter either leaves the result
 * empty or becomes a temporary object; an unknown qualifier is dropped on its own or made
 * temporary. Optional location and parameter filters reject known objects they do not contain.
 * Every constructor chains to the six-argument one.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IdMap implementation, maps one to one the external ids with the internal ids.
 * Null values either for Location, Parameter or qualifierIds are allowed and
 * mapped to null values for Location, Parameter or QualifierSet.
 * QualifierId values with null Qualifier are not mapped (i.e. dropped), unless temporary qualifiers are added.
 */
public final class OneToOneIdMap implements IdMap {
    /**
     * Used by getMemorySize for the shallow size of this class.
     */
    public static final Clasz<OneToOneIdMap> clasz = Clasz.get(OneToOneIdMap.class);

    private static final Logger log = LogManager.getLogger();

    private final RegionLocations locations;
    /**
     * Optional filters, where null means no restriction. Only the six-argument constructor can set
     * them; the other constructors pass null.
     */
    private final Locations locationFilter;
    private final RegionParameters parameters;
    private final Parameters parameterFilter;
    private final RegionQualifiers qualifiers;
    private final boolean addTemporaryForMissingLocationParametersAndQualifiers;

    /**
     * Not final because the five-argument constructor sets it after the chained constructor call;
     * every other constructor leaves it false.
     */
    private boolean enableCaseInsensitivity = false;

    public OneToOneIdMap( final RegionLocations locations,
                          final RegionParameters parameters,
                          final RegionQualifiers qualifiers,
                          boolean enableCaseInsensitivity,
                          boolean addTemporaryForMissingLocationParametersAndQualifiers
    ) {
        // Both filters are null here, so every known location and parameter is accepted.
        this(locations, null, parameters, null, qualifiers, addTemporaryForMissingLocationParametersAndQualifiers);
        this.enableCaseInsensitivity = enableCaseInsensitivity;
    }

    /**
     * Without temporary locations, parameters and qualifiers for unknown ids.
     */
    public OneToOneIdMap(final RegionLocations locations, final RegionParameters parameters, final RegionQualifiers qualifiers) {
        // Case-sensitive, with no filters and no temporary objects: unknown location or parameter
        // ids produce an empty result.
        this(locations, parameters, qualifiers, false);
    }

    public OneToOneIdMap( final RegionLocations locations,
                          final RegionParameters parameters,
                          final RegionQualifiers qualifiers,
                          boolean addTemporaryForMissingLocationParametersAndQualifiers
    ) {
        this(locations, null, parameters, null, qualifiers, addTemporaryForMissingLocationParametersAndQualifiers);
    }

    public OneToOneIdMap(final RegionLocations locations,
                          Locations locationFilter, final RegionParameters parameters, Parameters parameterFilter, final RegionQualifiers qualifiers, boolean addTemporaryForMissingLocationParametersAndQualifiers) {
        // The three region collections are required, while the filters may be null.
        Arguments.require.notNull(locations).notNull(parameters).notNull(qualifiers);
        this.locations = locations;
        this.locationFilter = locationFilter;
        this.parameters = parameters;
        this.parameterFilter = parameterFilter;
        this.qualifiers = qualifiers;
        this.addTemporaryForMissingLocationParametersAndQualifiers = addTemporaryForMissingLocationParametersAndQualifiers;

    }

    @Override
    public ConfigFile getConfigFile() {
        // This map has no config file or descriptor of its own, so both methods return the NONE
        // sentinels.
        return ConfigFile.NONE;
    }

    @Override
    public IdMapDescriptor getDescriptor() {
        return IdMapDescriptor.NONE;
    }

    @Override
    public void toExternal(final InternalId internalId, final ExternalIds externalIds) {
        Arguments.require.notNull(internalId).notNull(externalIds);
        // Cleared first so that exactly the one ExternalId added next is the result, and nothing
        // is left over from earlier calls.
        externalIds.clear();
        ExternalId externalId = externalIds.add();
        // A null parameter or location maps to a null id. A null qualifier set
        // simply adds no qualifier ids.
        externalId.setParameterId(internalId.getParameter() == null ? null : internalId.getParameter().getId());

        // Qualifier ids are appended in the qualifier set's own order.
        QualifierSet qualifierSet = internalId.getQualifierSet();
        if (qualifierSet != null) {
            for (int i = 0, nQualifiers = qualifierSet.size(); i < nQualifiers; i++) {
                externalId.addQualifierId(qualifierSet.get(i).getId());
            }
        }

        externalId.setLocationId(internalId.getLocation() == null ? null : internalId.getLocation().getId());
        // The ensemble id and member index are copied unchanged, and toInternal copies them back
        // the same way.
        externalId.setEnsembleId(internalId.getEnsembleId());
        externalId.setEnsembleMemberIndex(internalId.getEnsembleMemberIndex());
        if (!externalIds.isEmpty() && log.isDebugEnabled())
            log.debug(internalId + " was mapped to " + externalIds + " by using one to one mapping");
    }

    @Override
    public void toInternal(final ExternalId externalId, final InternalIds internalIds) {
        Arguments.require.notNull(externalId).notNull(internalIds);
        // Cleared first so that each early return below leaves internalIds empty, which callers
        // see as no mapping.
        internalIds.clear();

        final String locationId = externalId.getLocationId();
        Location location;
        if (locationId == null) {
            location = null;
        } else {
            // With case-insensitivity on, the external id "abc" finds a location stored as "ABC".
            location = enableCaseInsensitivity ? locations.getByIdIgnoreCase(locationId) : locations.get(locationId);
            // A temporary location is built only for an unknown id, and it skips the filter check,
            // which the else-if applies only to known locations.
            if (location == null) {
                if (!addTemporaryForMissingLocationParametersAndQualifiers)
                    return;
                else
                    location = locations.createTemporaryLocationBuilder().setId(locationId).build();
            } else if (locationFilter != null && !locationFilter.contains(location))
                return;
        }

        final String parameterId = externalId.getParameterId();

        Parameter parameter;
        if (parameterId == null) {
            parameter = null;
        } else {
            // The same rules as for the location apply: null stays null, an unknown id aborts or
            // becomes temporary, and the filter rejects known parameters.
            parameter = enableCaseInsensitivity ? parameters.getByIdIgnoreCase(parameterId) : parameters.get(parameterId);
            if (parameter == null) {
                if (!addTemporaryForMissingLocationParametersAndQualifiers)
                    return;
                else
                    parameter = parameters.createTemporaryParameterBuilder().setId(parameterId).build();
            } else if (parameterFilter != null && !parameterFilter.contains(parameter))
                return;
        }

        internalIds.clear();
        InternalId internalId = internalIds.add();
        internalId.setLocation(location);
        internalId.setParameter(parameter);

        // When the external id has no qualifiers, no qualifier set is assigned at all, which the
        // comment below separates from an empty set.
        if (externalId.getQualifierCount() > 0) {
            // The array is sized for every external qualifier, and j counts those kept. For
            // example, with three ids where the middle one is unknown and temporaries are off, j
            // ends at 2 and the set is built from slots 0 and 1.
            Qualifier[] qualifiers = new Qualifier[externalId.getQualifierCount()];
            int j = 0;
            for (int i = 0, qualifierCount = externalId.getQualifierCount(); i < qualifierCount; i++) {
                String qualifierId = externalId.getQualifierId(i);
                var qualifier = enableCaseInsensitivity ? this.qualifiers.getByIdIgnoreCase(qualifierId) : this.qualifiers.get(qualifierId);
                // Unlike an unknown location or parameter, which aborts the whole mapping, an
                // unknown qualifier drops only itself.
                if (qualifier == null) {
                    if (!addTemporaryForMissingLocationParametersAndQualifiers)
                        continue;

                    qualifier = this.qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                }
                qualifiers[j++] = qualifier;
            }
            // Note: in case all qualifiers of above is null, we end up with an empty QualifierSet
            // which is yet different from null QualifierSet.
            internalId.setQualifierSet(this.qualifiers.getQualifierSet(qualifiers, 0, j));
        }

        internalId.setEnsembleId(externalId.getEnsembleId());
        internalId.setEnsembleMemberIndex(externalId.getEnsembleMemberIndex());
        if (!internalIds.isEmpty() && log.isDebugEnabled())
            log.debug(externalId + " was mapped to " + internalIds + " by using one to one mapping");
    }

    @Override
    public long getMemorySize() {
        // Only this object's shallow size is reported; the region collections and filters it
        // refers to are not counted.
        return clasz.getShallowMemorySize();
    }
}
