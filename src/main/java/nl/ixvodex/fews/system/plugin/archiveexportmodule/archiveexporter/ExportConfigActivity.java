/*
 * Exports the current configuration as a zip with a metaData.xml beside it, once per config
 * revision. It takes the latest revision from the config revisions storage; when there is none, it
 * creates one whose id is the region id plus the current time. The target folder is derived from
 * the archive folder, the area id and the revision's creation time. The export is skipped when a
 * file with the same zip name already exists anywhere under the area's config base folder, or when
 * a folder cannot be created. Otherwise the config defaults are exported into the zip and the
 * metadata file is written.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataWriter;
import nl.ixvodex.fews.castor.ExportConfigActivityComplexType;
import nl.ixvodex.fews.castor.ExportConfigComplexType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionsStorage;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.DateUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportConfigActivity implements ArchiveExporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * The general settings and the export-current-config activity are read from this on every
     * export call.
     */
    private ExportConfigComplexType complexType;

    public ExportConfigActivity(ExportConfigComplexType exportConfig) {
        complexType = exportConfig;
    }

    /**
     * Export the latest config revision to the archive, unless it has been exported before.
     *
     * @throws Exception when the export fails
     */
    @Override
    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstance, Ensemble ensemble, ConfigFile activitiesFile) throws Exception {

        // Supplies the archive folder, the properties and the data set name used below.
        GeneralArchiveSettings generalArchiveSettings = GeneralArchiveSettings.createFromCastor(complexType.getGeneral(), taskRunDescriptor.getRunTime());

        ExportConfigActivityComplexType exportConfigActivityComplexType = complexType.getActivities().getExportCurrentConfig();

        // the store keeps its config revisions in its runs storage (ConfigRevisions)
        final ConfigRevisionsStorage configRevisions = dataStore.getRunsStorage().getConfigRevisionsStorage();
        final String latestRevisionId = configRevisions.getLatestRevisionId();
        // A null latest id skips the lookup. Both a null id and a null lookup result lead to the
        // generated revision below.
        ConfigRevisionData latestRevision = latestRevisionId == null ? null : configRevisions.getRevision(latestRevisionId);
        if (latestRevision == null) {
            // no uploaded revision, derive one from the region id and the current time
            long creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
            String regionDBName = FewsUtils.getRegionId(
                    dataStore.getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
            // The creation time fills both time arguments and is part of the id, so two fallback
            // exports in different seconds get different revision ids and zip names.
            latestRevision = new ConfigRevisionData(regionDBName + "_" + ArchiveUtil.getDateTimeAsString(creationTime), creationTime, "", "", 0, creationTime);
        }

        String archiveId = exportConfigActivityComplexType.getAreaId();
        final File configExportBaseFolder = ArchiveUtil.getConfigExportFolder(generalArchiveSettings.getArchiveFolder(), archiveId,
                latestRevision.getCreationTime());
        // The revision id becomes both a folder name and a file name; for example "a:b;c" becomes
        // "a_b_c".
        String zipFileName = latestRevision.getRevisionId().replace(':', '_').replace(";", "_");
        File exportFile = new File(configExportBaseFolder, zipFileName);
        final String zipFileNameWithExt = zipFileName + ".zip";
        // The resulting layout is <config folder>/<name>/<name>.zip, with metaData.xml written
        // next to the zip.
        File configZipFile = new File(exportFile, zipFileNameWithExt);

        // This check must run before any folder under the revision is created, because it scans
        // the whole area base folder.
        if(checkIfRevisionIsAlreadyExported(generalArchiveSettings, exportConfigActivityComplexType, latestRevision, zipFileNameWithExt))
            return;

        // By operator precedence this reads as: the zip exists, or the folder is missing and
        // mkdirs fails. In either case the method returns without logging.
        if ((configZipFile.exists() || !exportFile.exists() && !exportFile.mkdirs()))
            return;

        dataStore.getConfig().exportDefaults(configZipFile);
        // The metadata creation time is the moment of export, not the revision's creation time
        // used for the folder.
        long creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        ConfigMetaDataWriter writer = new ConfigMetaDataWriter(exportConfigActivityComplexType.getAreaId(),
                latestRevision.getRevisionId(), creationTime,
                zipFileNameWithExt, generalArchiveSettings.getProperties(), generalArchiveSettings.getDataSetName());
        writer.write(new File(exportFile, "metaData.xml"));
    }

    /**
     * Check if the revision has been exported before, or the base folder can not be created.
     * In both cases nothing should be exported.
     */
    private static boolean checkIfRevisionIsAlreadyExported(GeneralArchiveSettings generalArchiveSettings, ExportConfigActivityComplexType activityComplexType,
                                                            ConfigRevisionData latestRevision, String configZipFileName) {
        // The area's base folder holds the folders of all revisions, so a revision exported under
        // any creation-time folder is found.
        File baseFolder = ArchiveUtil.getConfigExportBaseFolder(generalArchiveSettings.getArchiveFolder(), activityComplexType.getAreaId());
        if (!baseFolder.exists() && !baseFolder.mkdirs()) {
            final String errorString = String.format(
                    "It was not possible to create the directory %s", baseFolder.getAbsolutePath());
            log.error(errorString);
            return true;
        }

        // Null extensions with recursive true lists every file in all subfolders.
        Collection<File> allFiles = FileUtils.listFiles(baseFolder, null, true);
        Set<String> fileNames = allFiles.stream()
                .filter(File::isFile)
                .map(File::getName)
                .collect(Collectors.toSet());

        // Matching is by file name only. A zip of the same name under any revision folder counts
        // as exported, and contents are not compared.
        if (fileNames.contains(configZipFileName)) {
            final String infoStr = String.format(
                    "The config revision %s is already exported to the archive", latestRevision.getRevisionId());
            log.info(infoStr);
            return true;
        }
        return false;
    }
}
