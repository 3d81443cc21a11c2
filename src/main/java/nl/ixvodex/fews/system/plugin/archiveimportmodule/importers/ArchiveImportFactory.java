/*
 * Turns the import archive configuration into an ordered array of importers, one for each choice
 * item that names a known import kind allowed in the current setting. Simulated, message and
 * rating curve imports are created only in stand-alone mode; otherwise a warning is logged and the
 * item is skipped. Every importer except the historical events importer receives the task's
 * clearArchiveImportDirectories flag. The caller runs the returned importers in array order.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveImportFactory {
    private static final Logger log = LogManager.getLogger();

    private ArchiveImportFactory() {
    }

    public static ArchiveImporter[] createArchiveImporters(boolean standAlone, ImportArchiveModuleComplexType importArchiveModuleComplexType,
                                                           DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws Exception {
        // Format string for the warning, filled in with the kind of data being skipped.
        String onlyStandAloneMsg = "It is only allowed to import %s data from an archive in a standalone configuration";

        Properties tProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getProperties();
        // Defaults to false both when the task has no properties (Properties.NONE) and when the
        // property is not set.
        boolean ClearArchiveImportDirectories;
        if (tProperties == Properties.NONE)
            ClearArchiveImportDirectories = false;
        else
            ClearArchiveImportDirectories = tProperties.getBool("clearArchiveImportDirectories", false);

        List<ArchiveImporter> result = new ArrayList<ArchiveImporter>();
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        for (int i = 0; i < importArchiveModuleComplexType.getImportArchiveModuleComplexTypeChoiceCount(); i++) {
            // Only the first non-null kind, in the order checked below, is used for each item; an
            // item naming none of the six kinds adds no importer.
            ImportArchiveModuleComplexTypeChoiceItem complexType = importArchiveModuleComplexType.getImportArchiveModuleComplexTypeChoice(i).getImportArchiveModuleComplexTypeChoiceItem();
            if (complexType.getImportSimulated() != null) {
                if (standAlone) {
                    final ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider =
                            new ImportForecastTaskRunDescriptorProvider(taskRunDescriptor.getSystemActivityDescriptor(), dataStore, regionConfig, true);
                    result.add(new ImportArchive(complexType.getImportSimulated(),
                            dataStore,
                            regionConfig,
                            taskRunDescriptorProvider,
                            ClearArchiveImportDirectories));
                } else {
                    log.warn(onlyStandAloneMsg, "simulated");
                }
            } else if (complexType.getImportObserved() != null) {
                // Observed and external forecast data are imported whether or not the run is
                // stand-alone.
                result.add(new ImportArchiveObservedData(complexType.getImportObserved(),
                        dataStore,
                        regionConfig,
                        taskRunDescriptor.getSystemActivityDescriptor(),
                        ClearArchiveImportDirectories));
            } else if (complexType.getImportMessages() != null) {
                if (standAlone) {
                    result.add(new ImportArchiveMessages(
                            complexType.getImportMessages(),
                            dataStore,
                            ClearArchiveImportDirectories));
                } else {
                    log.warn(onlyStandAloneMsg, "messages");
                }
            } else if (complexType.getImportExternalForecast() != null) {
                result.add(new ImportArchiveExternalForecastData(complexType.getImportExternalForecast(),
                        dataStore,
                        regionConfig,
                        taskRunDescriptor.getSystemActivityDescriptor(),
                        ClearArchiveImportDirectories));
            } else if (complexType.getImportHistoricalEvents() != null) {
                // Historical events get the config file instead of the clear flag. That importer
                // reports configuration errors through the config file and moves or deletes its
                // processed files itself.
                result.add(new HistoricalEventsArchiveImporter(complexType.getImportHistoricalEvents(), dataStore, taskRunDescriptor,configFile));
            } else if (complexType.getImportRatingCurves() != null) {
                if (standAlone) {
                    result.add(new ImportArchiveRatingCurves(complexType.getImportRatingCurves(),
                            dataStore,
                            taskRunDescriptor,
                            ClearArchiveImportDirectories));
                } else {
                    log.warn(onlyStandAloneMsg, "rating curve");
                }
            }
        }
        // An empty array is returned when no item qualifies, and the caller's loop then does
        // nothing.
        return result.toArray(new ArchiveImporter[0]);
    }

}
