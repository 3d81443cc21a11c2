/*
 * Starts an amalgamation of archived observed data for a task run. It first checks that an archive
 * is configured, then gathers the area id of each configured amalgamate activity. It resolves the
 * configured relative period against the task run's time zero and splits it into month periods. It
 * hands ArchiveAmalgamate three things: a lookup that reads observed metadata records from the
 * archive's Elasticsearch URL, a map from each area id to those month periods, and the region's
 * parameters.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.castor.AmalgamateActivityComplexType;
import nl.ixvodex.fews.castor.AmalgamateObservedComplexType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.system.archiveamalgamate.ArchiveAmalgamate;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AmalgamateObservedActivity implements ArchiveExporter {
   
    private static final Logger log = LogManager.getLogger();
    private final AmalgamateObservedComplexType complexType;

    public AmalgamateObservedActivity(AmalgamateObservedComplexType amalgamateObserved) {        
        complexType = amalgamateObserved;
    }

    @Override
    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRun, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble selectedEnsemble, ConfigFile whatIfScenarios) throws Exception {               
            
        // Without a configured archive there is no Elasticsearch URL to query, so the run logs an
        // error and returns normally instead of throwing.
        if (dataStore.getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE){
            log.error("There is no archive configured in the SystemConfigFiles, the amalgamate cannot be started");
            return;
        }
        
        String archiveFolder = complexType.getGeneral().getArchiveFolder();
        boolean allowMerge = complexType.getGeneral().getAllowMerge();       
        ArrayList<String> areaIds = new ArrayList<String>();
        AmalgamateActivityComplexType[] amalgamateActivityComplexTypes = complexType.getActivities().getAmalgamateObservedData();
        for (AmalgamateActivityComplexType activity : amalgamateActivityComplexTypes){
            areaIds.add(activity.getAreaId());
        }
        
        // The configured relative period is anchored at the task run's time zero, so the
        // amalgamated window moves with each run.
        Period period  = CastorUtils.createRelativePeriodFromCastor(complexType.getGeneral().getRelativePeriod()).getPeriod(taskRun.getTime0());
        // Every area gets this same month-period array, so all areas are amalgamated over
        // identical months.
        Period[] amalgamatePeriods = ArchiveExportUtils.createMonthPeriods(period);

        ElasticSearchClient elasticClient = new ElasticSearchClient(dataStore.getConfig().getSystemConfig().getArchives().getArchive().getElasticSearchURL());
        // The amalgamator calls this with a Period and an area id, which are cast back from the
        // untyped BiFunction arguments; the third lookup argument is always passed as null here.
        BiFunction getObservedMetaDatas = (startDate, areaId) -> {
            return elasticClient.getObservedMetaDataRecords((Period) startDate, (String) areaId, null);
        };
        ArchiveAmalgamate archiveAmalgamate = new ArchiveAmalgamate();
        
        Map<String, Period[]> amalgamateAreaIds = new HashMap<>();        
        for (String id : areaIds) {
            // putIfAbsent collapses an area id listed by several activities into one entry; all
            // entries share the one periods array instance.
            amalgamateAreaIds.putIfAbsent(id, amalgamatePeriods);
        }   
        
        archiveAmalgamate.amalgamate(getObservedMetaDatas, archiveFolder, allowMerge, amalgamateAreaIds, taskRun.getRunTime().getRegionConfig().getParameters());
    }   
}
