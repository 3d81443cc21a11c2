/*
 * Merges observed archive data per area in the configured archive folder. exportArchive collects
 * the area id of each configured amalgamate activity and resolves the configured relative period
 * against the task run's time0, then splits it into month periods. It hands ArchiveAmalgamate a
 * map from each area to those periods, a getter that queries observed metadata records from the
 * archive catalogue through an Elasticsearch client, the merge flag and the region's parameters.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.castor.AmalgamateActivityComplexType;
import nl.ixvodex.fews.castor.AmalgamateObservedComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.archiveamalgamate.ArchiveAmalgamate;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AmalgamateObservedActivity implements ArchiveExporter {
    private static final Logger log = LogManager.getLogger();

    private final AmalgamateObservedComplexType complexType;

    public AmalgamateObservedActivity(AmalgamateObservedComplexType complexType) {
        this.complexType = complexType;
    }

    @Override
    public void exportArchive(DataStore store,
                              TaskRunDescriptor taskRunDescriptor,
                              ModuleInstanceDescriptor moduleInstanceDescriptor,
                              Ensemble ensemble,
                              ConfigFile netCdfComposerFile) throws Exception {
        // With no archive configured the run logs an error and returns before contacting the
        // catalogue.
        if (store.getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE) {
            log.error("There is no archive configured in the SystemConfigFiles, the amalgamate cannot be started");
            return;
        }

        String archiveFolder = complexType.getGeneral().getArchiveFolder();
        boolean allowMerge = complexType.getGeneral().getAllowMerge();

        List<String> areaIds = new ArrayList<>();
        AmalgamateActivityComplexType[] amalgamateActivityComplexTypes = complexType.getActivities().getAmalgamateObservedData();
        for (AmalgamateActivityComplexType amalgamateActivityComplexType : amalgamateActivityComplexTypes) {
            areaIds.add(amalgamateActivityComplexType.getAreaId());
        }

        RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(complexType.getGeneral().getRelativePeriod());
        final Period period = relativePeriod.getPeriod(taskRunDescriptor.getTime0());
        Period[] periods = ArchiveExportUtils.createMonthPeriods(period);

        ElasticSearchClient observedMetaDataElasticSearchClient = new ElasticSearchClient<>(
                store.getConfig().getSystemConfig().getArchives().getArchive().getCatalogueUrl());


        // Raw BiFunction whose arguments are cast to Period and String, so callers must pass a
        // period first and an area id second; the two trailing nulls go unchanged to
        // getObservedMetaDataRecords.
        BiFunction observedMetaDataGetter = (p, areaId) ->
                observedMetaDataElasticSearchClient.getObservedMetaDataRecords((Period) p, (String) areaId, null, null);

        ArchiveAmalgamate archiveAmalgamate = new ArchiveAmalgamate();

        // Duplicate area ids collapse into one entry, and every entry shares the same periods
        // array.
        Map<String, Period[]> template = new HashMap<>();
        for (String areaId : areaIds) {
            template.putIfAbsent(areaId, periods);
        }

        // The merge flag and archive folder come from the general settings.
        archiveAmalgamate.amalgamate(observedMetaDataGetter, archiveFolder, allowMerge, template,
                taskRunDescriptor.getRunTime().getRegionConfig().getParameters());
    }
}
