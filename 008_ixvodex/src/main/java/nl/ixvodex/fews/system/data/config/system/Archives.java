/*
 * Reads the archives system config file into one Archive plus a set of external NetCDF storages
 * keyed by id. create is the entry point: a missing file, or any failure while unmarshalling or
 * building the Archive, yields the shared NONE instance, so callers never get null from it. The
 * constructor copies the storages into a map, and later lookups go by id.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ArchiveComplexType;
import nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Archives {

    private static final Logger log = LogManager.getLogger();

    public static final Archives NONE = new Archives(Archive.NONE, Collections.<ExternalCFCompliantNetCdfStorage>emptyList());

    private final Map<String, ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages = new HashMap<String, ExternalCFCompliantNetCdfStorage>();
    private final Archive archive;

    public Archives(Archive archive, List<ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages) {
        this.archive = archive;
        // Ids are map keys, so when two storages share an id the later one in the list replaces
        // the earlier one.
        externalCFCompliantNetCdfStorages.forEach(cf ->
                this.externalCFCompliantNetCdfStorages.put(cf.getId(), cf));
    }

    public Archive getArchive() {
        return archive;
    }

    public List<ExternalCFCompliantNetCdfStorage> getExternalCFCompliantNetCdfStorages() {
        // Returns a fresh list, so callers may change it without touching the map; its order
        // follows the HashMap and not the config file.
        return new ArrayList<>(externalCFCompliantNetCdfStorages.values());
    }

    public ExternalCFCompliantNetCdfStorage getExternalCFCompliantNetCdfStorage(String id) {
        // Null when no storage has this id.
        return externalCFCompliantNetCdfStorages.get(id);
    }

    public static Archives create(ConfigFileSelection<SystemConfigType> configDir) {
        ConfigFile file = configDir.get(SystemConfigType.ARCHIVES);
        if (file == null) return Archives.NONE;

        try {
            ArchiveComplexType acCastor = file.unmarshal(ArchiveComplexType.class);
            String catalogueUrl = acCastor.getCatalogueUrl();
            String fileServerUrl = acCastor.getFileServerUrl();
            String elasticSearchUrl = acCastor.getElasticSearchUrl();
            // An absent retry count becomes 0 here, unlike the -1 held by Archive.NONE.
            final int maxConnectionRetryCount = acCastor.hasMaxConnectionRetryCount() ? acCastor.getMaxConnectionRetryCount() : 0;
            final Archive archive = new Archive(catalogueUrl, fileServerUrl, elasticSearchUrl, acCastor.getCreateFewsConfigFromArchive(), maxConnectionRetryCount);
            if (acCastor.getDataFolder() != null) {
                archive.setDataFolder(acCastor.getDataFolder());
            }

            final List<ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages = new ArrayList<>();
            for (int i = 0; i < acCastor.getExternalCFCompliantNetCdfStorageCount(); i++) {
                ExternalCFCompliantNetCDFStorageComplexType externalCFStorage = acCastor.getExternalCFCompliantNetCdfStorage(i);
                String id = externalCFStorage.getId();
                String idMapId = externalCFStorage.getIdMapId();
                String url = externalCFStorage.getUrl();
                externalCFCompliantNetCdfStorages.add(new ExternalCFCompliantNetCdfStorage(id, idMapId, url));
            }

            return new Archives(archive, externalCFCompliantNetCdfStorages);
        } catch (Exception e) {
            log.error("Error occurred when trying to read the config file for the archives", e);
        }

        return Archives.NONE;
    }
}
