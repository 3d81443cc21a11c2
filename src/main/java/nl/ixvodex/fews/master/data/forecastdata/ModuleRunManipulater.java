/*
 * Gives the synchronisation framework the queries and factories for module-run records. Both the
 * full and the list query go through one helper, which checks the request's record type, declares
 * the two key columns and has DatabaseQuerier build the query. Rows come back as ModuleRun
 * instances, complete or not depending on how many columns the query selected.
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

public class ModuleRunManipulater extends SynchDataManipulater
{
  public ModuleRunManipulater()
  {
    super(ModuleRun.RECORD_TYPE, false, "moduleinstancerun", true);    
  }

  public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn)
    throws MCException
  {
    // The inner join keeps only runs that have a SystemActivities row. The column order is the
    // order ModuleRun's row constructor reads, taskRunType included.
    String aSQL =
      "SELECT a.taskRunId, a.moduleInstanceId, a.creationTime, b.taskRunType, a.previousTaskRunId " +
      "FROM ModuleInstanceRuns a, SystemActivities b " +
      "WHERE a.taskRunId = b.taskRunId";

    return runDatabaseQuery(aSQL, theParams, theConn);
  }
  
  public boolean isMutable() {
    return false;
  }

  public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn)
    throws MCException
  {
    // Three columns, so each row becomes an incomplete ModuleRun.
    String aSQL =
      "SELECT a.taskRunId, a.moduleInstanceId, a.creationTime " +
      "FROM ModuleInstanceRuns a";

    return runDatabaseQuery(aSQL, theParams, theConn);
  }

  private SynchQuery runDatabaseQuery(String theDataSelectQuery,
    Document theParams, DatabaseConnection theConn)
    throws MCException
  {
    // A request meant for another record type fails here, before any SQL is built.
    if (!checkRecordType(theParams, getRecordType()))
      throw new MCInvalidRequestException(
        "ErrorInvalidMessage", "Search parameter has incorrect record type.");

    // Keys are the alias-qualified key columns; values are the XML attribute names ModuleRun uses
    // for them.
    Map aPKSpecifier = new HashMap(2);
    aPKSpecifier.put("a.taskRunId", "taskrunid");
    aPKSpecifier.put("a.moduleInstanceId", "moduleinstanceid");

    DatabaseQuerier aQuerier = new DatabaseQuerier(
      null, aPKSpecifier, "taskRunId", theConn);
    // Both queries name ModuleInstanceRuns with alias a, which is passed here.
    aQuerier.setQuery(theDataSelectQuery, "a", theParams, this);
    
    return aQuerier.setupQuery(this);
  }

  protected String getExistsQuery() {
    return ModuleRun.EXISTS_SQL;
  }

  protected String getInsertQuery() {
    return ModuleRun.INSERT_SQL;
  }

  protected String getUpdateQuery() {
    return ModuleRun.UPDATE_SQL;
  }

  protected SynchData constructFromDbQuery(Object[] theData) throws MCException
  {
    return new ModuleRun(theData);
  }

  public SynchData instantiateFromArray(Object[] theData) throws MCException {
    return new ModuleRun(theData);
  }

  protected SynchData constructFromXml(Node theData, boolean isComplete)
   throws MCException
  {
    return new ModuleRun(theData, isComplete);
  }
}
