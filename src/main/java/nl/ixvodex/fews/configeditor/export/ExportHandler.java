/*
 * Contract for consuming a batch of export candidates, which may touch the data store.
 */
package nl.ixvodex.fews.configeditor.export;

import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface ExportHandler {

  void handle(List<ExportCandidate> exportCandidates)
      throws DataStoreException;

}
