/*
 * Checks each configured export against its module data set through ModuleDataSetUpdater. Unless
 * every one is up to date, it deletes the files listed in the record file, exports all data sets
 * again and rewrites that list. Names are resolved to config files through the defaults selection.
 * A missing name, or an export dir that is absolute or contains a dot, throws an exception.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.AutoExportModuleDataSetComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;

/**
 * Exports the configured module data sets to their export dirs below the region home when they are outdated.
 * <p/>
 * Stores a list of the files written, such that removal is possible in a later stage.
 */
public class AutoExportedModuleDataSets {
    private final AutoExportModuleDataSetComplexType[] autoExportModuleDataSetComplexTypes;
    private final ConfigFileSelection<ModuleInstanceDescriptor> defaults;
    private final File regionHome;
    /**
     * Holds one path per line, relative to the region home; it is read by
     * deleteExistingModuleDataSetFiles and rewritten by updateModuleDataSets.
     */
    private final File exportedModuleDataSetsFile;

    public AutoExportedModuleDataSets(AutoExportModuleDataSetComplexType[] autoExportModuleDataSetComplexTypes, ConfigFileSelection<ModuleInstanceDescriptor> defaults, File regionHome) {
        this.autoExportModuleDataSetComplexTypes = autoExportModuleDataSetComplexTypes;
        this.defaults = defaults;
        this.regionHome = regionHome;
        this.exportedModuleDataSetsFile = new File(regionHome, "exportedModuleDataSetFiles.txt");
    }

    public String[] getModuleDataSetNames() {
        // Returns the names in the order the export entries are configured.
        return Clasz.strings.newArrayFromMapped(autoExportModuleDataSetComplexTypes, AutoExportModuleDataSetComplexType::getName);
    }

    public void updateModuleDataSets() throws Exception {
        if (areModuleDataSetsUpToDate()) return;
        // Removes the previously recorded files before any export, so files left by an earlier
        // configuration do not remain in the export dirs.
        deleteExistingModuleDataSetFiles();
        // Filled by ModuleDataSetUpdater.updateModuleDataSet across all exports, and its entries
        // become the new record.
        final List<File> deletedFiles = new ArrayList<>();
        ObjectArrayUtils.forEach(autoExportModuleDataSetComplexTypes, autoExportModuleDataSet -> {
            final String autoExportModuleDataSetName = autoExportModuleDataSet.getName();
            ConfigFile configFile = defaults.get(autoExportModuleDataSetName);
            if (configFile == null)
                throw new Exception("Config.Error: Module dataset " + autoExportModuleDataSetName + " not found");
            String exportDir = autoExportModuleDataSet.getExportDir();
            if (new File(exportDir).isAbsolute())
                throw new Exception("Config.Error: relative dir to region home should be specified instead of " + exportDir);
            // Rejects any dot, not only "..", so "a.b" fails as well as "../x".
            if (exportDir.contains("."))
                throw new Exception("Config.Error: relative dir to region home should be specified instead of " + exportDir);
            ModuleDataSetUpdater.updateModuleDataSet(new File(regionHome, exportDir), configFile, regionHome, deletedFiles);
        });

        try (Transaction transaction = new Transaction(); LineWriter lineWriter = new LineWriter(exportedModuleDataSetsFile, StandardCharsets.UTF_8, transaction)) {
            // Strips the region home prefix plus its separator. Example: region home /r and file
            // /r/a/b.txt give a/b.txt.
            CollectionUtils.forEach(deletedFiles, deletedFile -> lineWriter.writeLine(deletedFile.getAbsolutePath().substring(regionHome.getPath().length() + 1)));
            // Committed only after every line is written; an exception from a write skips the
            // commit.
            transaction.commit();
        }
    }

    private void deleteExistingModuleDataSetFiles() throws Exception {
        if (!exportedModuleDataSetsFile.exists()) return;
        try (LineReader lineReader = new LineReader(exportedModuleDataSetsFile, StandardCharsets.UTF_8)) {
            // deleteIfExists lets entries whose files are already gone pass.
            lineReader.forEachLine(relativeFileName -> FileUtils.deleteIfExists(new File(regionHome, relativeFileName)));
        }
    }

    /**
     * Throws when a name is missing, unlike a plain false. It does not validate the export dir,
     * which updateModuleDataSets checks.
     */
    private boolean areModuleDataSetsUpToDate() throws Exception {
        return ObjectArrayUtils.isTrueForAll(autoExportModuleDataSetComplexTypes, autoExportModuleDataSet -> {
            final String autoExportModuleDataSetName = autoExportModuleDataSet.getName();
            ConfigFile configFile = defaults.get(autoExportModuleDataSetName);
            if (configFile == null) throw new Exception("Module dataset " + autoExportModuleDataSetName + " not found");
            File moduleDatasetHome = new File(regionHome, autoExportModuleDataSet.getExportDir());
            return ModuleDataSetUpdater.isModuleDataSetUpToDate(moduleDatasetHome, configFile, regionHome);
        });
    }
}
