/*
 * Converts internal location, parameter, ensemble and qualifier ids to external ids through an id
 * map. The result is the set of external qualifier ids and the list of external time series
 * records that catalogue queries take. Each instance holds one InternalId and one ExternalIds that
 * every toExternal call overwrites, so one instance must not serve concurrent calls. getIdMap is a
 * static helper that parses an id map from the active config file on every call, with no caching.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.netcdfstorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.util.Box;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class NetcdfStorageIdMapper {
    private static final Logger log = LogManager.getLogger();

    private final InternalId internalId = new InternalId();
    private final ExternalIds externalIds = new ExternalIds();

    /**
     * For each location, the shared internal id is filled and the id map writes the matching
     * external ids. Each external id adds one record holding its location id, its parameter id, an
     * ensemble value and "none". Its qualifier ids go into a single set shared by all locations.
     * The method returns null when idMap is null, and an empty set and list when no location maps
     * to any external id.
     */
    public Box<Set<String>, List<ExternalTimeSeriesRecord>> toExternal(Locations locations, String ensembleId, Parameter parameter, QualifierSet qualifierSet,IdMap idMap) {
        if(idMap == null)
            return null;
        Set<String> qualifierIds = new HashSet<>();
        List<ExternalTimeSeriesRecord> metaDataRecords = new ArrayList<>();
        locations.forEach((Location location) -> {
            internalId.setLocation(location);
            internalId.setParameter(parameter);
            internalId.setEnsembleId(ensembleId);
            if(qualifierSet != QualifierSet.NONE)
                internalId.setQualifierSet(qualifierSet);
            internalId.setQualifierSet(qualifierSet);
            idMap.toExternal(internalId, externalIds);
            for(int i = 0; i < externalIds.size(); i++) {
                ExternalId externalId = externalIds.get(i);
                // When the requested ensemble id equals the ONLY_MAIN ensemble id, ignoring case,
                // the record gets "none" as its ensemble. Otherwise it gets the external id's own
                // ensemble id.
                String ensemble = ensembleId.equalsIgnoreCase(Ensemble.ONLY_MAIN.getEnsembleId()) ? "none" : externalId.getEnsembleId();
                metaDataRecords.add(new ExternalTimeSeriesRecord(externalId.getLocationId(), externalId.getParameterId(), ensemble, "none"));
                for(int j = 0; j < externalId.getQualifierCount(); j++)
                    qualifierIds.add(externalId.getQualifierId(j));
            }
        });
        return new Box<>(qualifierIds, metaDataRecords);
    }

    /**
     * Finds the active id map config file by id and parses it. A missing file, or any exception
     * while parsing, is logged and gives null.
     */
    public static IdMap getIdMap(String idMapId, Config config, RegionConfig regionConfig) {
        ConfigFile file = config.getDefaultConfigFiles().getActiveIdMapFiles().get(idMapId);
        if (file == null) {
            log.error("DataStore.Error: Cannot find id map config file for " + idMapId);
            return null;
        }
        IdMap idMap;
        try {
            idMap = IdMapFactory.createFromConfigFile(file, regionConfig, false, Long.MAX_VALUE);
            return idMap;

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
}
