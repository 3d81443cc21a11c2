/*
 * Maps between external and internal time series ids by matching ids directly, without a
 * configured mapping table. toExternal writes the parameter, qualifier and location ids of an
 * internal id into one ExternalId. toInternal looks the ids up in the region's locations,
 * parameters and qualifiers, optionally ignoring case, and can restrict locations and parameters
 * to a filter. When the temporary flag is set, unknown ids produce temporary objects instead of
 * dropping the mapping. The object keeps only final references and has no changeable state of its
 * own.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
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
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class OneToOneIdMap implements IdMap {
    public static final Clasz<OneToOneIdMap> clasz = Clasz.get(OneToOneIdMap.class);

    private static final Logger log = LogManager.getLogger();

    private final RegionLocations locations;
    private final @Nullable Locations locationFilter;

    private final RegionParameters parameters;
    private final @Nullable Parameters parameterFilter;

    private final RegionQualifiers qualifiers;

    /**
     * When true, unknown locations, parameters and qualifiers are created as temporary objects,
     * and special characters in their ids are replaced before lookup. When false, an unknown
     * location or parameter ends toInternal with no result, and an unknown qualifier is skipped.
     */
    private final boolean addTemporaryForMissingLocationParametersAndQualifiers;
    private final boolean enableCaseInsensitivity;

    public OneToOneIdMap(RegionLocations locations,
                         RegionParameters parameters,
                         RegionQualifiers qualifiers,
                         boolean enableCaseInsensitivity,
                         boolean addTemporaryForMissingLocationParametersAndQualifiers) {
        // This public constructor takes case insensitivity before the temporary flag, while the
        // delegated constructor takes them the other way round, so the two arguments are swapped
        // here.
        this(locations, null, parameters, null, qualifiers, addTemporaryForMissingLocationParametersAndQualifiers, enableCaseInsensitivity);
    }

    public OneToOneIdMap(RegionLocations locations,
                         RegionParameters parameters,
                         RegionQualifiers qualifiers,
                         boolean addTemporaryForMissingLocationParametersAndQualifiers) {
        // Case-sensitive lookups and no filters.
        this(locations, null, parameters, null, qualifiers, addTemporaryForMissingLocationParametersAndQualifiers, false);
    }

    // constructor for idmap filters
    public OneToOneIdMap(RegionLocations locations, @Nullable Locations locationFilter,
                         @Nullable RegionParameters parameters, @Nullable Parameters parameterFilter,
                         RegionQualifiers qualifiers,
                         boolean addTemporaryForMissingLocationParametersAndQualifiers,
                         boolean enableCaseInsensitivity) {
        Arguments.require.notNull(locations).notNull(parameters).notNull(qualifiers);
        this.locations = locations;
        this.locationFilter = locationFilter;
        this.parameters = parameters;
        this.parameterFilter = parameterFilter;
        this.qualifiers = qualifiers;
        this.addTemporaryForMissingLocationParametersAndQualifiers = addTemporaryForMissingLocationParametersAndQualifiers;
        this.enableCaseInsensitivity = enableCaseInsensitivity;
    }

    @Override
    public ConfigFile getConfigFile() {
        // No configuration file backs this mapping.
        return ConfigFile.NONE;
    }

    @Override
    public void toExternal(InternalId internalId, ExternalIds externalIds) {
        Arguments.require.notNull(internalId).notNull(externalIds);
        // The output list is reset and then gets one new entry from add(); when the internal id
        // has no parameter, qualifiers or location, the matching setters are simply not called.
        externalIds.clear();
        ExternalId externalId = externalIds.add();
        if (internalId.getParameter() != null) {
            externalId.setParameterId(internalId.getParameter().getId());
        }
        QualifierSet internalQualifierSet = internalId.getQualifierSet();
        if (internalQualifierSet != null) {
            int qualifiersSize = internalQualifierSet.size();
            for (int i = 0; i < qualifiersSize; i++) {
                // Qualifier ids are added in the set's own order.
                externalId.addQualifierId(internalQualifierSet.get(i).getId());
            }
        }
        if (internalId.getLocation() != null) {
            externalId.setLocationId(internalId.getLocation().getId());
        }
        externalId.setEnsembleId(internalId.getEnsembleId());
        externalId.setEnsembleMemberId(internalId.getEnsembleMemberId());

        if (!externalIds.isEmpty())
            log.debug("%s was mapped to %s by using one to one mapping", internalId, externalIds);
    }

    @Override
    public void toInternal(ExternalId externalId, String fallbackUnit, InternalIds internalIds) {
        Arguments.require.notNull(externalId).notNull(internalIds);
        // Cleared first so that every early return below leaves the caller with an empty list,
        // meaning no mapping.
        internalIds.clear();
        Location location = null;
        {// location
            String locationId = externalId.getLocationId();
            if (locationId == null) {
                location = null;
            } else {
                // With temporary creation on, '@', '#' and '$' in the id are replaced by U+FFFD
                // before lookup, so any temporary location is created with the altered id; for
                // example A@1 becomes A, U+FFFD, 1.
                if (addTemporaryForMissingLocationParametersAndQualifiers && IdsCompressUtils.containsSpecialChar(locationId)) {
                    locationId = locationId.
                            replace('@', '\ufffd').
                            replace('#', '\ufffd').
                            replace('$', '\ufffd');
                }

                location = enableCaseInsensitivity ? this.locations.getByIdIgnoreCase(locationId) : this.locations.get(locationId);
                if (location == null) {
                    if (addTemporaryForMissingLocationParametersAndQualifiers) {
                        // A newly created temporary location is visible for any period and is not
                        // checked against locationFilter; only locations found in the region are
                        // filtered.
                        location = this.locations.createTemporaryLocationBuilder()
                                .setId(locationId)
                                .setVisibilityPeriod(Period.ANY_TIME)
                                .build();
                    } else {
                        return;
                    }
                } else if (locationFilter != null && !locationFilter.contains(location)) {
                    return;
                }

                if (addTemporaryForMissingLocationParametersAndQualifiers) {
                    // Applied to found and newly created locations alike whenever the flag is on.
                    location.markTemporaryAlwaysVisible();
                }
            }
        }

        Parameter parameter = null;
        {// parameter
            String parameterId = externalId.getParameterId();
            if (parameterId == null) {
                parameter = null;
            } else {
                if (addTemporaryForMissingLocationParametersAndQualifiers && IdsCompressUtils.containsSpecialChar(parameterId)) {
                    parameterId = parameterId.
                            replace('@', '\ufffd').
                            replace('#', '\ufffd').
                            replace('$', '\ufffd');
                }
                parameter = enableCaseInsensitivity ? this.parameters.getByIdIgnoreCase(parameterId) : this.parameters.get(parameterId);
                if (parameter == null) {
                    if (addTemporaryForMissingLocationParametersAndQualifiers) {
                        parameter = this.parameters.createTemporaryParameterBuilder()
                                .setId(parameterId)
                                .setUnit(ObjectUtils.defaultIfNull(fallbackUnit, "-"))
                                .build();
                    } else {
                        return;
                    }
                } else if (parameterFilter != null && !parameterFilter.contains(parameter)) {
                    return;
                }
            }
        }

        internalIds.clear();
        InternalId internalId = internalIds.add();
        internalId.setLocation(location);
        internalId.setParameter(parameter);
        if (externalId.getQualifierCount() > 0) {
            // Sized for every external qualifier, but only the first internalQualifiersSize
            // entries are filled, because unknown qualifiers are skipped when temporary creation
            // is off; for example, three external qualifiers with one unknown give a set built
            // from two.
            Qualifier[] internalQualifiers = new Qualifier[externalId.getQualifierCount()];
            int internalQualifiersSize = 0;
            for (int i = 0, qualifierCount = externalId.getQualifierCount(); i < qualifierCount; i++) {
                String qualifierId = externalId.getQualifierId(i);
                if (addTemporaryForMissingLocationParametersAndQualifiers && IdsCompressUtils.containsSpecialChar(qualifierId)) {
                    qualifierId = qualifierId.
                            replace('@', '\ufffd').
                            replace('#', '\ufffd').
                            replace('$', '\ufffd');
                }
                Qualifier qualifier = enableCaseInsensitivity ? qualifiers.getByIdIgnoreCase(qualifierId) : qualifiers.get(qualifierId);
                if (qualifier == null) {
                    if (addTemporaryForMissingLocationParametersAndQualifiers) {
                        qualifier = this.qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                    } else {
                        // Unlike an unknown location or parameter, an unknown qualifier does not
                        // cancel the mapping.
                        continue;
                    }
                }
                internalQualifiers[internalQualifiersSize] = qualifier;
                internalQualifiersSize++;
            }

            // When the external id has no qualifiers this line is not reached, so the new id's
            // qualifier set stays null from its clear().
            internalId.setQualifierSet(qualifiers.getQualifierSet(internalQualifiers, 0, internalQualifiersSize));
        }
        // Ensemble ids pass through unchanged, null included.
        internalId.setEnsembleId(externalId.getEnsembleId());
        internalId.setEnsembleMemberId(externalId.getEnsembleMemberId());

        if (!internalIds.isEmpty())
            log.debug("%s was mapped to %s by using one to one mapping", externalId, internalIds);
    }

    @Override
    public long getMemorySize() {
        // Counts only this object's shallow size; the region tables and filters it refers to are
        // not included.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memorySize = clasz.getShallowMemorySize();
        return memorySize;
    }
}
