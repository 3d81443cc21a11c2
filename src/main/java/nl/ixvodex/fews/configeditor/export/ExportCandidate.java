/*
 * Pairs an original config file with replacement content that subclasses supply as bytes or text;
 * DataStoreExportHandler uses the bytes when non-null and the text otherwise.
 */
package nl.ixvodex.fews.configeditor.export;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

public abstract class ExportCandidate {

  private ConfigFile originalConfigFile;


  public ExportCandidate(ConfigFile originalConfigFile) {

    this.originalConfigFile = originalConfigFile;
  }


  public abstract byte[] getBinaryContent();


  public abstract String getTextContent();


  public ConfigFile getOriginalConfigFile() {
    return originalConfigFile;
  }
}
