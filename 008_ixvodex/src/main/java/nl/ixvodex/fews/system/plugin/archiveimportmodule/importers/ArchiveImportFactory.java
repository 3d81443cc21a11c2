/*
 * Builds the list of archive importers for one archive import task, one per configured choice item
 * and in the same order. createArchiveImporters reads two task properties once and passes them to
 * the importers it creates. Each item is handed to the importer that fits the element it holds:
 * ImportArchive for simulated, observed and external forecast data, ImportArchiveMessages,
 * HistoricalEventsArchiveImporter or ImportArchiveRatingCurves. Four kinds of item are refused
 * with an exception unless the caller reports a stand-alone run.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import nl.ixvodex.fews.castor.ImportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Properties;

public class ArchiveImportFactory {

    /**
     * Not meant to be instantiated; the class only holds the static factory method.
     */
    private ArchiveImportFactory() {
    }

    /**
     * The first item that is not allowed outside a stand-alone run aborts the whole call, so no
     * importers are returned at all.
     */
    public static ArchiveImporter[] createArchiveImporters(boolean standalone, ImportArchiveModuleComplexType config,
                                                           DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws Exception {
        String onlyStandAlone = "It is only allowed to run this workflow at a stand alone";

        // Both flags read below default to false, including when the task carries the
        // Properties.NONE value.
        Properties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getProperties();
        // When true, importers that take this flag are asked to clear their archive import
        // directories.
        boolean clearArchiveDirectories = taskProperties != Properties.NONE && taskProperties.getBool("clearArchiveImportDirectories", false);
        boolean importStatesOnly = taskProperties != Properties.NONE && taskProperties.getBool("importStatesOnly", false);

        // The array is sized by the number of choices in the config, so index i of the result
        // matches choice i.
        ArchiveImporter[] archiveImporters = new ArchiveImporter[config.getImportArchiveModuleComplexTypeChoiceCount()];

        // The region config is fetched once and shared by every importer built in the loop.
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();

        for (int i = 0; i < archiveImporters.length; i++) {
            ImportArchiveModuleComplexTypeChoiceItem set = config.getImportArchiveModuleComplexTypeChoice(i).getImportArchiveModuleComplexTypeChoiceItem();

            // The checks run in a fixed order, so only the first non-null element of an item
            // decides which importer is built.
            if (set.getImportSimulated() != null) {
                if (!standalone)
                    throw new Exception(onlyStandAlone);

                // Simulated imports get their own forecast descriptor provider, and they are the
                // only importers given the importStatesOnly flag.
                ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider = new ImportForecastTaskRunDescriptorProvider(dataStore, regionConfig, true);
                archiveImporters[i] = new ImportArchive(set.getImportSimulated(), dataStore, regionConfig, taskRunDescriptorProvider, clearArchiveDirectories, importStatesOnly);
            }
            else if (set.getImportObserved() != null) {
                // Observed data is imported under descriptors derived from the current task run,
                // and this branch is allowed outside a stand-alone run.
                ImportObservedTaskRunDescriptorProvider taskRunDescriptorProvider = new ImportObservedTaskRunDescriptorProvider(taskRunDescriptor);
                archiveImporters[i] = new ImportArchive(set.getImportObserved(), dataStore, regionConfig, taskRunDescriptorProvider, clearArchiveDirectories);
            }
            else if (set.getImportMessages() != null) {
                // Messages, external forecasts and rating curves are checked the same way as
                // simulated imports and need a stand-alone run.
                if (!standalone)
                    throw new Exception(onlyStandAlone);

                archiveImporters[i] = new ImportArchiveMessages(set.getImportMessages(), dataStore, clearArchiveDirectories);
            }
            else if (set.getImportExternalForecast() != null) {
                if (!standalone)
                    throw new Exception(onlyStandAlone);

                ImportObservedTaskRunDescriptorProvider taskRunDescriptorProvider = new ImportObservedTaskRunDescriptorProvider(taskRunDescriptor);
                archiveImporters[i] = new ImportArchive(set.getImportExternalForecast(), dataStore, regionConfig, taskRunDescriptorProvider, clearArchiveDirectories);
            }
            else if (set.getImportHistoricalEvents() != null) {
                // Historical events are allowed outside a stand-alone run and do not take the
                // clear-directories flag.
                archiveImporters[i] = new HistoricalEventsArchiveImporter(set.getImportHistoricalEvents(), dataStore, taskRunDescriptor);
            }
            else if (set.getImportRatingCurves() != null) {
                if (!standalone)
                    throw new Exception(onlyStandAlone);

                archiveImporters[i] = new ImportArchiveRatingCurves(set.getImportRatingCurves(), dataStore, taskRunDescriptor, clearArchiveDirectories);
            }


        }
        // The caller gets the importers in config order.
        return archiveImporters;
    }

}
