/*
 * Turns a configured TimeSeriesSetsComplexType template into TimeSeriesSet objects, one location
 * and one ensemble member per call. getTimeSeriesSet first builds a fresh complex type from one
 * template entry. It then drops placeholder ids and, outside temporary mode, locations the
 * RegionConfig does not know, and in temporary mode registers any missing parameters, qualifiers,
 * locations and module instances through that RegionConfig. Finally it applies an optional IdMap
 * and converts the result with TimeSeriesSet.createFromCastor. The index argument has two
 * meanings: with more than one template set it picks the set, and with a single set it picks a
 * location inside that set.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.system.archiveamalgamate.LocationMetaData;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesSetProvider {

    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesSetsComplexType timeSeriesSetsComplexType;
    
    private final RegionConfig regionConfig;
    
    /**
     * Location metadata looked up by location key; may be null, in which case temporary locations
     * get default names and coordinates.
     */
    private final Map<String, LocationMetaData> locationMetaDataMap;

    TimeSeriesSetProvider(TimeSeriesSetsComplexType timeSeriesSetsComplexType, RegionConfig regionConfig, final 
    Map<String, LocationMetaData> locationMetaDataMap) {
        this.timeSeriesSetsComplexType = timeSeriesSetsComplexType;
        this.regionConfig = regionConfig;
        this.locationMetaDataMap = locationMetaDataMap;
    }
    
    /**
     * Registers a temporary location only when locationId is not already known. If the key has
     * metadata, its name and lat/lon are used; otherwise the id doubles as the name and the point
     * is (0.0, 0.0).
     */
    private void addTemporaryLocation(String locationId, String locationKey) {
        if (regionConfig.getLocations().get(locationId) == null) {
            if (locationMetaDataMap != null && locationMetaDataMap.containsKey(locationKey)) {
                LocationMetaData locationMetaData = locationMetaDataMap.get(locationKey);
                Wgs1984Point geoPoint = new Wgs1984Point(locationMetaData.getLat(), locationMetaData.getLon());
                regionConfig.getLocations().createTemporaryLocationBuilder().setId(locationId).setName(locationMetaData
                    .getName()).setGeoPoint(geoPoint).build();
            } else {
                regionConfig.getLocations().createTemporaryLocationBuilder().setId(locationId).setName(locationId).setGeoPoint(
                    new Wgs1984Point(0.0, 0.0)).build();
        
            }
        }
    }

    /**
     * Reads only the first template set, so with several sets the parameters of the others are not
     * reported.
     */
    public String getParameterId() {
        return timeSeriesSetsComplexType.getTimeSeriesSet(0).getParameterId();
    }
    
    /**
     * Collects the locations of every template set; the HashSet collapses an id listed by several
     * sets into one entry.
     */
    public Set<String> getLocationIds() {
        Set<String> locationIds = new HashSet<>();
        Arrays.stream(timeSeriesSetsComplexType.getTimeSeriesSet()).forEach(tsSet -> CollectionUtils.addAll(locationIds, tsSet.getTimeSeriesSetComplexTypeChoice2().getLocationId()));
        return locationIds;
    }
    
    /**
     * Like getParameterId, this looks only at the first template set.
     */
    public String[] getQualifierIds() {
        return timeSeriesSetsComplexType.getTimeSeriesSet(0).getQualifierId();
    }
    
    /**
     * Fills the RegionConfig with whatever the template refers to but the configuration lacks, so
     * the later conversion can resolve every id. Parameters and qualifiers are checked one by one
     * before being created, and module instances rely on addTemporaryIfAbsent to skip ones already
     * present.
     */
    private void addParameterLocationAndQualifier(final TimeSeriesSetComplexType typeTemplate,
        final String locationId, final String[] mids, final String key) {
        if (regionConfig.getParameters().get(typeTemplate.getParameterId()) == null) {
            regionConfig.getParameters().createTemporaryParameterBuilder().setId(typeTemplate.getParameterId()).
                build();
        }
        for (int qualifierIndex = 0; qualifierIndex < typeTemplate.getQualifierIdCount(); ++qualifierIndex) {
            if (regionConfig.getQualifiers().get(typeTemplate.getQualifierId(qualifierIndex)) == null) {
                regionConfig.getQualifiers().createTemporaryQualifierBuilder().setId(
                    typeTemplate.getQualifierId(qualifierIndex)).build();
            }
        }

        addTemporaryLocation(locationId, key);

        for (String mid : mids) {
            regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(mid);
        }
    }

    /**
     * Returns true without changes when idMap is null. Otherwise it maps the external location and
     * parameter pair and overwrites the template's location and parameter with the internal ids.
     * Because the template is a fresh copy, the original configuration is not changed.
     */
    private static boolean applyIdMapping(final TimeSeriesSetComplexType typeTemplate, final String locationId, 
        final IdMap idMap) {
        if (idMap != null) {
            ExternalId externalId = new ExternalId();
            externalId.setLocationId(locationId);
            String parameterId = typeTemplate.getParameterId();
            externalId.setParameterId(parameterId);

            // LocationId map
            InternalIds internalIds = new InternalIds();
            idMap.toInternal(externalId, null, internalIds);

            // Exactly one internal match is accepted; both zero and several matches are logged and
            // the set is skipped by returning false.
            if (internalIds.size() == 1) {
                InternalId internalId = internalIds.get_2(0);
                typeTemplate.getTimeSeriesSetComplexTypeChoice2().setLocationId(new String[] {internalId.getLocation().
                    getId()});
                typeTemplate.setParameterId(internalId.getParameter().getId());
            } else {
                log.error("Location " + locationId + " and parameter " + parameterId + " should map to only one " +
                    "parameter and location");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null, rather than throwing, for each case that should yield no set: placeholder
     * location, unknown location outside temporary mode, placeholder module instance, or failed id
     * mapping.
     */
    public TimeSeriesSet getTimeSeriesSet(final int index, final int ensembleMemberIndex, final String locationKey,
                                          final boolean isTemporaryConfig, final IdMap idMap) throws Exception {
        TimeSeriesSetComplexType typeTemplate = createTimeSeriesSetComplexType(index, ensembleMemberIndex);

        // The copy always carries exactly one location id, so element 0 is the location this call
        // is about.
        String locationId = typeTemplate.getTimeSeriesSetComplexTypeChoice2().getLocationId()[0];
        if (TextUtils.equals("dummyLocationId", locationId)) {
            return null;
        }
        if (!isTemporaryConfig && regionConfig.getLocations().get(locationId) == null) {
            return null;
        }
        
        String[] mids = typeTemplate.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId();
        // Only a module instance list made of the single placeholder id is skipped; a list that
        // also has real ids goes ahead.
        if (mids != null && mids.length == 1 && 
            TextUtils.equals(mids[0], "dummyModuleInstanceId")) {
            return null;
        }

        // This runs before id mapping, so temporary items are registered under the external ids
        // from the template, not the mapped ones.
        if (isTemporaryConfig) {
            addParameterLocationAndQualifier(typeTemplate, locationId, mids, locationKey);
        }

        if (!applyIdMapping(typeTemplate, locationId, idMap)) {
            return null;
        }

        return TimeSeriesSet.createFromCastor(
            typeTemplate,
            regionConfig.getLocationSets(),
            regionConfig.getParameters(),
            regionConfig.getQualifiers(),
            regionConfig.getModuleInstanceDescriptors(),
            regionConfig.getModuleInstanceSets(),
            regionConfig.getLocations(),
            regionConfig.getTimeSteps(),
            TimeZoneUtils.GMT,
            regionConfig.getFlagSourceColumns(),
            true, 
            true,
            false, 
            -1, 
            regionConfig.getTimeSeriesSetBuilderFactory().create(),
            ConfigFile.NONE);
    }

    /**
     * Builds a new complex type that keeps the template entry's settings but narrows it to one
     * location and, where ensemble members are given, one member. For example, members ["m1",
     * "m2"] with ensembleMemberIndex 1 give a copy holding just ["m2"]. The location and ensemble
     * holders are new objects, so applyIdMapping can overwrite the location without touching the
     * template.
     */
    private TimeSeriesSetComplexType createTimeSeriesSetComplexType(int index, int ensembleMemberIndex) {
        TimeSeriesSetComplexType orig = getTimeSeriesSetComplexType(index);
        TimeSeriesSetComplexType timeSeriesSetComplexType;

        timeSeriesSetComplexType = new TimeSeriesSetComplexType();

        timeSeriesSetComplexType.setAggregationPeriod(orig.getAggregationPeriod());
        timeSeriesSetComplexType.setEnsembleId(orig.getEnsembleId());
        timeSeriesSetComplexType.setExpiryTime(orig.getExpiryTime());
        timeSeriesSetComplexType.setSynchLevel(orig.getSynchLevel());
        timeSeriesSetComplexType.setDescription(orig.getDescription());
        timeSeriesSetComplexType.setTimeSeriesType(orig.getTimeSeriesType());
        timeSeriesSetComplexType.setTimeStep(orig.getTimeStep());
        timeSeriesSetComplexType.setValueType(orig.getValueType());
        timeSeriesSetComplexType.setParameterId(orig.getParameterId());
        timeSeriesSetComplexType.setQualifierId(orig.getQualifierId());
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice3(orig.getTimeSeriesSetComplexTypeChoice3());
        
        timeSeriesSetComplexType.setReadWriteMode(orig.getReadWriteMode());

        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice(new TimeSeriesSetComplexTypeChoice());
        timeSeriesSetComplexType.setDomainParameterId(orig.getDomainParameterId());
        timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice().setModuleInstanceId(orig.getTimeSeriesSetComplexTypeChoice().
            getModuleInstanceId());
        
        String locationId = getLocationId(index, orig);
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice2(new TimeSeriesSetComplexTypeChoice2());
        timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().setLocationId(new String[] {locationId});
        
        // Without ensemble members in the template, ensembleMemberIndex is not used.
        if (orig.getTimeSeriesSetComplexTypeChoice4() != null) {
            String ensembleMemberId = orig.getTimeSeriesSetComplexTypeChoice4().getEnsembleMemberId()[ensembleMemberIndex];
            TimeSeriesSetComplexTypeChoice4 choice4 = new TimeSeriesSetComplexTypeChoice4();
            choice4.setEnsembleMemberId(new String[]{ensembleMemberId});
            timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice4(choice4);
        }

        return timeSeriesSetComplexType;
    }

    /**
     * With three template sets and index 2, the location is the first one of set 2. With one set
     * and index 2, it is the third location of that single set.
     */
    private String getLocationId(int index, TimeSeriesSetComplexType orig) {
        String locationId;
        if (timeSeriesSetsComplexType.getTimeSeriesSetCount() > 1) {
             locationId = orig.getTimeSeriesSetComplexTypeChoice2().getLocationId(0);
        } else {//it is one time series set per location
            locationId = orig.getTimeSeriesSetComplexTypeChoice2().getLocationId(index); // get location id for this ts set
        }
        return locationId;
    }

    /**
     * Uses the same rule as getLocationId, so a single template set is shared by every index.
     */
    private TimeSeriesSetComplexType getTimeSeriesSetComplexType(int index) {
        return (timeSeriesSetsComplexType.getTimeSeriesSetCount() > 1) ? timeSeriesSetsComplexType.getTimeSeriesSet(index) : timeSeriesSetsComplexType.getTimeSeriesSet(0);
    }

}
