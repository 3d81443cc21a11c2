/*
 * Writes each candidate's text content to standard output under a banner naming the original file
 * and its version, storing nothing; binary content is not printed.
 */
package nl.ixvodex.fews.configeditor.export;

import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

public class PrintExportHandler
    implements ExportHandler {

  /**
   * An empty list prints nothing.
   */
  public void handle(List<ExportCandidate> exportCandidates) {

    for (ExportCandidate candidate : exportCandidates) {
      System.out.println("------------------------------------------------");

      ConfigFile originalConfigFile = candidate.getOriginalConfigFile();
      System.out.println(" Modified content for " + originalConfigFile.getName() + "(version=" +
                         originalConfigFile.getVersion() + ")");
      System.out.println("------------------------------------------------");

      System.out.println(candidate.getTextContent());
    }
  }
}
