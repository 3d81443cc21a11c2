/*
 * Inserts archived log entries into the database. insertData rejects a null array or connection,
 * optionally swaps each entry's task run id for the one a DataIdMap gives, then hands all entries
 * as one list to LogDataManipulater.insertMultiple; records it cannot store come back in the
 * returned list.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.logdata.LogDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

public class LogEntriesData implements ArchiveData {
   private LogDataManipulater dataManipulater;
   
   public LogEntriesData() throws ForecastArchiverException {
      dataManipulater = new LogDataManipulater();
   }
   
   public List<ProblemRecord> insertData(SynchData[] list, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
      if(list == null) {
         throw new IllegalArgumentException("synchData == null");
      }
      if(connection == null) {
         throw new IllegalArgumentException("connection == null");
      }
      ArrayList<ProblemRecord> rc = new ArrayList<>();
      List<SynchData> tmp = new ArrayList<>(list.length);
      for(int i=0; i < list.length; i++) {
         if (dataIdMap != null) {
            String id = dataIdMap.getUniqueId(list[i].getTaskRunId());
            // Task run ids the map does not know keep their archived value.
            if (id != null) {
        	  list[i].setTaskRunId(id);
            }
         }
         tmp.add(list[i]);
      }
      try {
         // An MCException from the manipulater becomes a ForecastArchiverException; per-record
         // failures arrive through rc instead.
         dataManipulater.insertMultiple(tmp, connection, false, rc, true);
      }
      catch (MCException e) {
         throw new ForecastArchiverException(e.getMessage(), e);
      }
      return rc;
   }

   public List<ProblemRecord> insertData(SynchData[] list, DatabaseConnection connection) throws ForecastArchiverException {
      // Same as passing no DataIdMap, so every task run id stays as archived.
      return insertData(list, connection, null);
   }

}
