/*
 * Gives the synchronisation framework the queries and factories for module-run table records. The
 * full and list queries share one helper, which checks the request's record type, declares the
 * taskRunId and fileId key columns, adds a synch level condition and builds the query. Rows become
 * ModuleRunTable instances, and fileid key values from requests are converted to Integer to suit
 * the numeric column.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ModuleRunTableManipulater extends SynchDataManipulater {
  public ModuleRunTableManipulater() {
    super(ModuleRunTable.RECORD_TYPE, true, ModuleRunTable.XML_ELEMENT_NAME, false, true);
  }

  public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn)
      throws MCException {
    // Column order is the order ModuleRunTable's row constructor reads.
    String aSQL =
        "SELECT taskRunId, fileId, creationTime, moduleInstanceId, name, " +
            " fileBlob, synchLevel, expiryTime " +
            "FROM ModuleRunTables";

    return runDatabaseQuery(aSQL, theParams, theConn);
  }

  public SynchQuery getListFromDatabase(Document document, DatabaseConnection databaseConnection)
      throws MCException {
    // Three columns, so each row becomes an incomplete ModuleRunTable.
    String aSQL =
        "SELECT taskRunId, fileId, creationTime " +
            "FROM ModuleRunTables";

    return runDatabaseQuery(aSQL, document, databaseConnection);
  }

  public boolean isMutable() {
    return false;
  }

  private SynchQuery runDatabaseQuery(String selectSql,
                                      Document document, DatabaseConnection databaseConnection)
      throws MCException {
    if (!checkRecordType(document, getRecordType()))
      throw new MCInvalidRequestException(
          "ErrorInvalidMessage", "Search parameter has incorrect record type.");

    // Maps each key column to its XML attribute name.
    Map primaryKeySpecifier = new HashMap(2);
    primaryKeySpecifier.put("taskRunId", "taskrunid");
    primaryKeySpecifier.put("fileId", "fileid");

    DatabaseQuerier databaseQuerier = new DatabaseQuerier(
        null, primaryKeySpecifier, "taskRunId", databaseConnection);

    // A single unaliased table, so no alias is given.
    databaseQuerier.setQuery(selectSql, null, document, this);
    // Adds an equality condition on the synchLevel column, driven by the request document.
    databaseQuerier.addCondition(document, "synchlevel",
        "level", "synchLevel", "=", 1);

    return databaseQuerier.setupQuery(this);
  }

  protected SynchData constructFromDbQuery(Object[] data) throws MCException
  {
    return new ModuleRunTable(data);
  }

  protected SynchData constructFromXml(Node node, boolean complete)
      throws MCException
  {
    return new ModuleRunTable(node, complete);
  }

  protected String getExistsQuery() {
    return ModuleRunTable.EXISTS_SQL;
  }

  protected String getInsertQuery() {
    return ModuleRunTable.INSERT_SQL;
  }

  protected String getUpdateQuery() {
    return ModuleRunTable.UPDATE_SQL;
  }

  public Object convertPKParamObject(String pkParam, String pkAttributeName) {
    // Turns a fileid value such as 42 into the Integer 42 so it binds like the numeric column;
    // non-numeric text throws NumberFormatException. taskrunid stays a string.
    if ("fileid".equals(pkAttributeName)) {
      return Integer.valueOf(pkParam);
    } else {
      return pkParam;
    }
  }

}
