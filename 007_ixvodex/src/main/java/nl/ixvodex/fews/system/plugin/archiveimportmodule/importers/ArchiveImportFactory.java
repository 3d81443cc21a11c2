/*
 * Turns the archive import module configuration into an array of importers, one per configured
 * choice and in configuration order. Each choice is checked for which import kind it holds, and
 * the matching importer is built from the shared data store and region config. Where an importer
 * needs one, it also gets a task run descriptor provider. Four of the kinds are refused unless the
 * caller runs stand alone. The clear-directories flag from the task properties goes to every
 * importer whose constructor takes it.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import nl.ixvodex.fews.castor.ImportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class ArchiveImportFactory {

    /**
     * Holds no state and is never instantiated; only the static factory method is used.
     */
    private ArchiveImportFactory() {
    }

    /**
     * The returned array's length equals the choice count; a choice with none of the six checked
     * kinds set leaves its slot null, so callers must allow for null entries. The exception is
     * thrown at the first stand-alone-only kind met when standAlone is false, so no array is
     * returned at all in that case.
     */
    public static ArchiveImporter[] createArchiveImporters(boolean standAlone,
                                                           ImportArchiveModuleComplexType type, DataStore dataStore, TaskRunDescriptor descriptor) throws Exception {

        final String messsage = "It is only allowed to run this workflow at a stand alone";
        final nl.ixvodex.util.Properties properties = descriptor.getTaskDescriptor().getTaskProperties().getProperties();
        // Defaults to false both when the task has no properties (NONE) and when the key is absent
        // from them.
        final boolean clearDirectories = properties != nl.ixvodex.util.Properties.NONE && properties.getBool("clearArchiveImportDirectories", false);

        final ArchiveImporter[] importers = new ArchiveImporter[type.getImportArchiveModuleComplexTypeChoiceCount()];
        final RegionConfig regionConfig = descriptor.getRunTime().getRegionConfig();
        for (int i = 0; i < importers.length; i++) {
            final ImportArchiveModuleComplexTypeChoiceItem importArchiveModuleComplexTypeChoiceItem = type.getImportArchiveModuleComplexTypeChoice(i).getImportArchiveModuleComplexTypeChoiceItem();
            if (importArchiveModuleComplexTypeChoiceItem.getImportSimulated() != null) {
                if (!standAlone) {
                    throw new Exception(messsage);
                }
                // Each simulated choice gets its own forecast provider, created with its
                // stand-alone flag set to true, so any new task run ids it generates come from
                // stand-alone sessions.
                final TaskRunDescriptorProvider taskRunDescriptorProvider = new ImportForecastTaskRunDescriptorProvider(dataStore, regionConfig, true);
                importers[i] = new ImportArchive(importArchiveModuleComplexTypeChoiceItem.getImportSimulated(), dataStore, regionConfig, taskRunDescriptorProvider, clearDirectories);
            } else if (importArchiveModuleComplexTypeChoiceItem.getImportObserved() != null) {
                final TaskRunDescriptorProvider taskRunDescriptorProvider = new ImportObservedTaskRunDescriptorProvider(descriptor);
                importers[i] = new ImportArchive(importArchiveModuleComplexTypeChoiceItem.getImportObserved(), dataStore, regionConfig, taskRunDescriptorProvider, clearDirectories);
            } else if (importArchiveModuleComplexTypeChoiceItem.getImportMessages() != null) {
                if (!standAlone) {
                    throw new Exception(messsage);
                }
                importers[i] = new ImportArchiveMessages(importArchiveModuleComplexTypeChoiceItem.getImportMessages(), dataStore, clearDirectories);
            } else if (importArchiveModuleComplexTypeChoiceItem.getImportExternalForecast() != null) {
                if (!standAlone) {
                    throw new Exception(messsage);
                }
                // External forecasts use the observed provider, tied to the current task run
                // descriptor, instead of the forecast provider used for simulated imports.
                final TaskRunDescriptorProvider taskRunDescriptorProvider = new ImportObservedTaskRunDescriptorProvider(descriptor);
                importers[i] = new ImportArchive(importArchiveModuleComplexTypeChoiceItem.getImportExternalForecast(), dataStore, regionConfig, taskRunDescriptorProvider, clearDirectories);
            } else if (importArchiveModuleComplexTypeChoiceItem.getImportHistoricalEvents() != null) {
                // Historical events are accepted in any mode and, unlike the other importers,
                // receive no clear-directories flag.
                importers[i] = new HistoricalEventsArchiveImporter(importArchiveModuleComplexTypeChoiceItem.getImportHistoricalEvents(), dataStore, descriptor);
            } else if (importArchiveModuleComplexTypeChoiceItem.getImportRatingCurves() != null) {
                if (!standAlone) {
                    throw new Exception(messsage);
                }
                importers[i] = new ImportArchiveRatingCurves(importArchiveModuleComplexTypeChoiceItem.getImportRatingCurves(), dataStore, descriptor, clearDirectories);
            }
        }
        return importers;
    }
}
