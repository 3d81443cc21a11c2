package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

public class ArchiveImportFactory {

    public static ArchiveImporter[] createArchiveImporters(boolean standAlone, ImportArchiveModuleComplexType importArchiveModuleComplexType,
                                                           DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws Exception {
        // The placeholder takes the kind of data being skipped, e.g. "simulated".
        String onlyStandAloneMsg = "It is only allowed to import %s data from an archive in a standalone configuration";

        for (int i = 0; i < importArchiveModuleComplexType.getImportArchiveModuleComplexTypeChoiceCount(); i++) {
            // Simulated, message and rating curve imports are only created in stand-alone mode.
            // Otherwise they are skipped with a warning rather than an error, so the other items
            // still get importers.
        }
    }
}
