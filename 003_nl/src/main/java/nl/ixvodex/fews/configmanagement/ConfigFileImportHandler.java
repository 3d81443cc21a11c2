/*
 * As an ExportHandler, turns a list of export candidates into config-file import candidates and
 * passes them all at once to the GUI's processImportCandidates with configInsert. For each
 * candidate it works out the target file, replaces the first "digits.digits" version in the file
 * name with the next version from the data source, finds the tree node named after the config
 * file, and picks text, binary or no content. Candidates with no original config file are logged
 * and skipped.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.configeditor.export.ExportCandidate;
import nl.ixvodex.fews.configeditor.export.ExportHandler;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

import org.apache.log4j.Logger;

public final class ConfigFileImportHandler implements ExportHandler
{
    private final static Logger log = Logger.getLogger(ConfigFileImportHandler.class);
    private final ConfigInsert configInsert;
    private final ConfigurationManagementGui configurationManagementGui;
    /**
     * Stored with the general tree type, but the constructor only accepts the
     * ThreadSafeDynamicConfigTree variant.
     */
    private final DynamicConfigTree treePanel;

    public ConfigFileImportHandler(ConfigInsert configInsert, ConfigurationManagementGui configurationManagementGui, ThreadSafeDynamicConfigTree  treePanel)
    {
        this.configInsert = configInsert;
        this.configurationManagementGui = configurationManagementGui;
        this.treePanel = treePanel;
    }

    @Override
    public void handle(List<ExportCandidate> exportCandidates)
    {
        List<ConfigFileImportCandidate> importCandidates = new ArrayList<ConfigFileImportCandidate>(exportCandidates.size());

        for (int i = 0; i < exportCandidates.size(); i++)
        {
            ExportCandidate exportCandidate = exportCandidates.get(i);
            ConfigFile originalConfigFile = exportCandidate.getOriginalConfigFile();
            if (originalConfigFile == null)
            {
                log.error("Cannot import config file: originalConfigFile==null");
                continue;
            }

            File originalFile = originalConfigFile.getFile();
            // If no File is attached, the path is built from the original file name alone.
            if (originalFile == null)
                originalFile = new File(originalConfigFile.getOriginalFileName());
            try
            {
                String newFileVersion = ConfigManFileOperations.getNewFileVersion(originalConfigFile, configurationManagementGui.getDataSource());
                // Replaces the first "digits.digits" run, so with a new version of "2.00", "Name
                // 1.00 default.xml" becomes "Name 2.00 default.xml". A name without such a run
                // stays the same. A parent of null gives a File with just the name.
                originalFile = new File(originalFile.getParent(), originalConfigFile.getOriginalFileName().replaceFirst("\\d+\\.\\d+", newFileVersion));
            }
            catch (DataStoreException e)
            {
                //if replace of version in filename went wrong, continue with original filename
                log.warn("Failed to replace version in filename with higher number, using unmodified filename instead.", e);
            }

            String[] parentNames = new String[]{originalConfigFile.getName()};
            ConfigurationNode parentNode = treePanel.findNodeWithName(parentNames);

            String contentAsString = exportCandidate.getTextContent();
            // Text content wins over binary. When both are null, the candidate is created with no
            // content.
            if (contentAsString != null)
                importCandidates.add(new ConfigFileImportCandidate(originalFile, parentNode, contentAsString));
            else
            {
                byte[] binaryContent = exportCandidate.getBinaryContent();
                if (binaryContent != null)
                    importCandidates.add(new ConfigFileImportCandidate(originalFile, parentNode, binaryContent));
                else
                    importCandidates.add(new ConfigFileImportCandidate(originalFile, parentNode));
            }
        }

        // Skipped entries are not included, so the array can be shorter than the input list.
        ConfigFileImportCandidate[] importCandidatesArray = importCandidates.toArray(new ConfigFileImportCandidate[importCandidates.size()]);
        configurationManagementGui.processImportCandidates(configInsert, importCandidatesArray);
    }
}
