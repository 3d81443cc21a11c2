/*
 * Saves each export candidate into its config file storage as a new config file with a new
 * version, then refreshes the data store for the tables touched. The name and version are derived
 * one of two ways, depending on whether the storage has a directory. Content goes in as unsaved
 * bytes when present, else as unsaved text.
 */
package nl.ixvodex.fews.configeditor.export;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;

import org.apache.log4j.Logger;

public class DataStoreExportHandler
    implements ExportHandler {

  private static final Logger log = Logger.getLogger(DataStoreExportHandler.class);

  private DataStore dataStore;


  public DataStoreExportHandler(DataStore dataStore) {
    this.dataStore = dataStore;
  }


  public void handle(List<ExportCandidate> exportCandidates)
      throws DataStoreException {
    // A set, so a table touched by several candidates is refreshed only once.
    Set<String> tableNamesToRefresh = new HashSet<>();
    for (ExportCandidate candidate : exportCandidates) {
      ConfigFile source = candidate.getOriginalConfigFile();
      ConfigFilesStorage storage = source.getStorage();

      String fileVersion = ConfigManFileOperations.getNewFileVersion(source);
      File file;
      String fileNamePostFix;
      String version;

      // No directory: the first digits-dot-digits run in the name and postfix becomes the new file
      // version, e.g. 'Locations 1.00.xml' with new version 1.01 gives 'Locations 1.01.xml', and a
      // freshly generated version is stored.
      if (storage.getDir() == null) {
        file = new File(source.getOriginalFileName().replaceFirst("\\d+\\.\\d+", fileVersion));
        fileNamePostFix = source.getFileNamePostFix() == null ? null :
                          source.getFileNamePostFix().replaceFirst("\\d+\\.\\d+", fileVersion);
        version = ConfigManFileOperations.generateVersion();
      } else {
        // With a directory: the old version text is replaced in the name and postfix, the parent
        // folder is kept, and the new file version itself is stored.
        file = source.getFile();
        file = new File(file.getParent(), file.getName().replace(source.getVersion(), fileVersion));
        fileNamePostFix = source.getFileNamePostFix() == null ? null :
                          source.getFileNamePostFix().replace(source.getVersion(), fileVersion);
        version = fileVersion;
      }

      ConfigFile newConfigFile = new ConfigFile(storage, null, source.getName(), version,
                                                System.currentTimeMillis(), candidate.getBinaryContent() !=
                                                                            null, fileNamePostFix, null, source
                .getSynchLevel()
      );

      if (candidate.getBinaryContent() != null)
        newConfigFile.setUnsavedBytes(candidate.getBinaryContent());
      else
        newConfigFile.setUnsavedText(candidate.getTextContent());

      // With a zero version increment, the file at the derived path is deleted before the new
      // entry is added.
      if (ConfigManFileOperations.getVersionIncrement() == 0) {
        file.delete();
      }

      storage.addAll(new ConfigFile[]{newConfigFile});

      tableNamesToRefresh.add(storage.getName());
    }

    // Reached only if the loop completes; an exception from any candidate skips the refresh.
    log.info("Refreshing datastore for modified tables.");
    dataStore.refresh(tableNamesToRefresh);
  }
}
