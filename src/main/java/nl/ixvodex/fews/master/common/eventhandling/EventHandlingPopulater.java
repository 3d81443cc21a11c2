/*
 * Seeds a test database with a linked set of records for event handling: workflows, tasks carrying
 * tags, action configurations whose generated XML names those tags, mappings from event codes to
 * actions, and log entries carrying those event codes. populateTestData inserts workflows, tasks,
 * actions and mappings in that order and then empties LogEntries; getLogs afterwards adds a known
 * set of log rows and reads the whole table back through getLogsFromDB. Every read and write goes
 * through the connection of the DataRequestContext given to the constructor. Tag strings tie each
 * action to its tasks, and event code strings tie log rows to mappings.
 */
package nl.ixvodex.fews.master.common.eventhandling;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.fews.castor.AlarmDiagLineComplexType;
import nl.ixvodex.fews.castor.AlarmModuleAlertComplexType;
import nl.ixvodex.fews.castor.AlertsType;
import nl.ixvodex.fews.castor.McSystemAlerterType;
import nl.ixvodex.fews.castor.SingleTaskComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.castor.types.ForecastPriorityStringType;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.MCDefs;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.logdata.LogData;
import nl.ixvodex.fews.master.data.logdata.LogDataManipulater;
import nl.ixvodex.fews.master.mc.systemalerting.implementation.alarmmodule.AlarmServiceForTest;

import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to create tasks to test the Event Manager
 *
 */
public final class EventHandlingPopulater {

	/**
	 * Selectors for getEnhanceActionXml; any other int makes that method throw
	 * IllegalArgumentException.
	 */
	private static final int TYPE_FREQ = 0;
	private static final int TYPE_SUSP = 1;
	private static final int TYPE_RES = 2;
	
	/**
	 * Owner MC id for most inserted tasks, and the prefix of both task run ids.
	 */
	private final String myMCId;
	/**
	 * Derived once from the MC id, e.g. "MC00" gives "MC00:TaskRunID_TEST"; getLogs and its
	 * callers rely on it staying fixed.
	 */
	private final String testTaskRunId;
	private final String anotherTestTaskRunId;

	/**
	 * Source of the database connection used by every insert and query here.
	 */
	private DataRequestContext myContext;

	public EventHandlingPopulater(DataRequestContext theContext, String theMCId) {
		myContext = theContext;
		myMCId = theMCId;
		// Both run ids are built here, so they are only known after construction and stay fixed
		// for the object's life.
		testTaskRunId = myMCId + ":TaskRunID_TEST";
		anotherTestTaskRunId = myMCId + ":AnotherTaskRunID";
	}

	/**
	 * Workflows go first because the tasks name WORKFLOWID_0 and MC_SystemAlerter, and the actions
	 * go before the mappings that refer to them by id.
	 */
	public void populateTestData() throws Exception {

		// Each call inserts fixed keys, so running populateTestData twice against the same tables
		// inserts the same rows again.
		insertWorkflows();
		insertTasks();
		insertActionConfig();

		insertEventActionMappings();

		// Done last so that getLogs starts from an empty LogEntries table: with no other inserts
		// it then reads back 21 rows, or 41 when the flag is set.
		clearLogEntries();
	}

	/**
	 * Insert a fixed set of log entries (20 numbered ones, repeated for a second task run when the flag is set, plus
	 * one wild card entry) and return all log entries from the database.
	 */
	public List<LogData> getLogs(boolean theMultipleLogsFlag) throws Exception {
		// Ten columns; the parameter arrays below fill them by position, from taskRunId at index 0
		// to eventCode at index 9.
		String aLogSQL = "INSERT INTO LogEntries (taskRunId, logEntryId, logLevel, logType, moduleInstanceId, " + "logCreationTime, logMessage, expiryTime, localAvailableTime, eventCode)"
				+ "VALUES (?,?,?,?,?,?,?,?,?,?)";
		// Both task run ids get a SystemActivities row of type "FS" whether or not the flag is
		// set.
		String aSysActSQL = "INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES (?,?,?)";
		myContext.getDBConnection().executeStatement(aSysActSQL, new Object[] { getTestTaskRunId(), "FS", new Date() });
		myContext.getDBConnection().executeStatement(aSysActSQL, new Object[] { getAnotherTestTaskRunId(), "FS", new Date() });

		// Going back 24 hours makes datePrefix yesterday's date as formatted in the default time
		// zone, so the fixed 20:MM:12 UTC times below fall on that day.
		Date now = new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000));
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		String datePrefix = s.format(now);
		// create fixed number of logs
		for (int i = 0; i < 20; i++) {
			// A fresh array per iteration; within one iteration it is reused for the optional
			// second row.
			Object[] aData = new Object[10];
			aData[0] = getTestTaskRunId();
			// Entry ids and log levels both run from 0 to 19; the wild card row below uses 21, so
			// 20 is never used.
			aData[1] = new Integer(i); // entry id
			aData[2] = new Integer(i); // log level
			aData[3] = new Integer(100); // log type
			aData[4] = "MC00:ABC";
			// The minute is the loop index zero-padded to two digits, e.g. i=3 gives
			// "T20:03:12.000+00:00" and i=15 gives "T20:15:12.000+00:00", so creation times rise
			// with the entry id.
			aData[5] = StringUtils.parseTime(datePrefix+"T20:"+((i<10)?"0":"")+i+":12.000+00:00");
			// The message is passed as a char array, the same form this class uses for XML
			// columns.
			aData[6] = ("Sample log text. Log entry: " + i).toCharArray(); // log message
                        // Expiry time is left as the connection's null date marker.
                        aData[7] = DatabaseConnection.NULL_DATE;
			// Local available time equals the creation time for each row.
			aData[8] = StringUtils.parseTime(datePrefix + "T20:"+((i<10)?"0":"")+i+":12.000+00:00");
			// this will cause a match - so we need i to get sorted results
			aData[9] = "Code_"+i;

			// Event codes Code_4, Code_6, Code_9, Code_11, Code_12, Code_13 and Code_14 from this
			// loop are the codes named by insertEventActionMappings.
			myContext.getDBConnection().executeStatement(aLogSQL, aData);
			
			// The second row differs from the first only in task run id; entry id, time, message
			// and event code are the same.
			if (theMultipleLogsFlag) {
				// Overwrites index 0 of the shared array; the next iteration builds a new array,
				// so the change does not carry over.
				aData[0] = getAnotherTestTaskRunId();
				myContext.getDBConnection().executeStatement(aLogSQL, aData);
			}
			
		}
		
		// Insert the log code that is needed for the wild cards test
		Object[] aData = new Object[10];
		// The wild card row is always written for the first task run id only, whatever the flag
		// says.
		aData[0] = getTestTaskRunId();
		aData[1] = new Integer(21); // entry id
		aData[2] = new Integer(21); // log level
		aData[3] = new Integer(100); // log type
		aData[4] = "MC00:ABC";
		// At 20:21:12 it is later than every numbered row, whose last minute is 20:19.
		aData[5] = StringUtils.parseTime(datePrefix + "T20:21:12.000+00:00");
		aData[6] = "Sample log text. Log entry: 12".toCharArray(); // log message
		aData[7] = DatabaseConnection.NULL_DATE;
		aData[8] = StringUtils.parseTime(datePrefix + "T20:21:12.000+00:00");
		// "Code_WildCard" has no exact mapping anywhere in this class; it starts with "Code_Wi",
		// the text before the asterisk in the pattern that insertEventActionMappingsWildCards maps
		// to Action_Mail.
		aData[9] = "Code_WildCard";

		// Unlike the loop rows, this one is never duplicated under the other task run id.
		myContext.getDBConnection().executeStatement(aLogSQL, aData);
		
		// get them back again
		return this.getLogsFromDB();
	}

	/**
	 * Read logs from DB
	 * 
	 * @throws java.lang.Exception
	 */
	public List<LogData> getLogsFromDB() throws Exception {
		// The query is expressed as a DOM document, which LogDataManipulater takes in place of
		// SQL.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// build a query document
		Element aRoot = doc.createElement("dataselect");
		// Selects the LogEntries record type with no further filter element, so every row in the
		// table is requested.
		Element aRt = doc.createElement("recordtype");
		aRt.setAttribute("type", "LogEntries");

		aRoot.appendChild(aRt);
		doc.appendChild(aRoot);

		// Returns all rows present, including any written by other code, not just the ones getLogs
		// inserted.
		return new LogDataManipulater().getFromDatabase(doc, myContext.getDBConnection()).getAllResults();

	}

	/**
	 * Each action first gets a default row with a null version, then a version row, and finally
	 * one update points the default rows at that version.
	 */
	public void insertActionConfig() throws Exception {
		// One timestamp is shared by every row this method writes.
		Date aDate = new Date();
		// create an action
		myContext.getDBConnection().executeStatement("INSERT INTO DefaultActionConfigurations (actionId, defaultVersion, localAvailableTime)" + " VALUES (?,?,?)",
				new Object[] { "Action_Suspend", DatabaseConnection.NULL_STRING, aDate });
		myContext.getDBConnection().executeStatement("INSERT INTO DefaultActionConfigurations (actionId, defaultVersion, localAvailableTime)" + " VALUES (?,?,?)",
				new Object[] { "Action_Resume", DatabaseConnection.NULL_STRING, aDate });
		myContext.getDBConnection().executeStatement("INSERT INTO DefaultActionConfigurations (actionId, defaultVersion, localAvailableTime)" + " VALUES (?,?,?)",
				new Object[] { "Action_MoreOften", DatabaseConnection.NULL_STRING, aDate });
		myContext.getDBConnection().executeStatement("INSERT INTO DefaultActionConfigurations (actionId, defaultVersion, localAvailableTime)" + " VALUES (?,?,?)",
				new Object[] { "Action_OneOff", DatabaseConnection.NULL_STRING, aDate });
		myContext.getDBConnection().executeStatement("INSERT INTO DefaultActionConfigurations (actionId, defaultVersion, localAvailableTime)" + " VALUES (?,?,?)",
				new Object[] { "Action_Mail", DatabaseConnection.NULL_STRING, aDate });
		myContext.getDBConnection().executeStatement("INSERT INTO DefaultActionConfigurations (actionId, defaultVersion, localAvailableTime)" + " VALUES (?,?,?)",
				new Object[] { "Action_OneOff2", DatabaseConnection.NULL_STRING, aDate });
		myContext.getDBConnection().executeStatement("INSERT INTO DefaultActionConfigurations (actionId, defaultVersion, localAvailableTime)" + " VALUES (?,?,?)",
				new Object[] { "Action_Alarm", DatabaseConnection.NULL_STRING, aDate });
		// Create the action versions (all the same for test purposes)
		String aSQL = "INSERT INTO ActionConfigurations (actionID,version,name,description,creationTime,"
				+"creationUserId,configXml,localavailabletime)"
				+" VALUES(?,?,?,?,?,?,?,?)";

		// Template row reused for all seven versions: index 0 is the action id, 3 the description
		// and 6 the action XML, while version, name, times and user stay as set here.
		Object[] params = { "", "Ver:00000", "Optional Name", "", aDate, "Test User", null, aDate };
		// set the id and the description
		params[0] = "Action_Suspend";
		params[3] = "This will suspend the task with tag SuspendMe";
		// Suspend targets tag SuspendMe, which insertTasks gives only to Test03.
		params[6] = getEnhanceActionXml("SuspendMe", TYPE_SUSP);
		myContext.getDBConnection().executeStatement(aSQL, params);

		params[0] = "Action_Resume";
		params[3] = "This will suspend the task with tag SuspendMe";
		// Resume targets tag ResumeMe, carried by Test00.
		params[6] = getEnhanceActionXml("ResumeMe", TYPE_RES);
		myContext.getDBConnection().executeStatement(aSQL, params);

		params[0] = "Action_MoreOften";
		params[3] = "This will suspend the task with tag SuspendMe";
		// Targets tag IncreaseMyFreq, which insertTasks gives to both Test02 and Test05.
		params[6] = getEnhanceActionXml("IncreaseMyFreq", TYPE_FREQ);
		myContext.getDBConnection().executeStatement(aSQL, params);

		params[0] = "Action_OneOff";
		params[3] = "This will suspend the task with tag SuspendMe";
		// The one-off actions reuse the same builder and differ only in tag: CopyMe is on Test01.
		params[6] = getOneOffActionXml("CopyMe");
		myContext.getDBConnection().executeStatement(aSQL, params);

		params[0] = "Action_OneOff2";
		params[3] = "This will copy a the task with tag CopyMe2";
		// CopyMe2 is on Test07, the only task owned by "AnotherMCID" rather than this MC.
		params[6] = getOneOffActionXml("CopyMe2");
		myContext.getDBConnection().executeStatement(aSQL, params);

		params[0] = "Action_Mail";
		params[3] = "This will suspend the task with tag SuspendMe";
		// EmailMe is on Test06, whose task properties carry the email alert XML.
		params[6] = getOneOffActionXml("EmailMe");
		myContext.getDBConnection().executeStatement(aSQL, params);

		params[0] = "Action_Alarm";
		params[3] = "This will send off the task with tag AlarmMe";
		// AlarmMe is on Test08, whose properties are built by getSystemAlerterAlarmXml.
		params[6] = getOneOffActionXml("AlarmMe");
		myContext.getDBConnection().executeStatement(aSQL, params);

		// set the default versions
		myContext.getDBConnection().executeStatement("UPDATE DefaultActionConfigurations set defaultVersion=?", new Object[] { "Ver:00000" });
	}

	/**
	 * One action per event code: 4 suspend, 6 resume, 9 more often, 11 and 13 one-off copies, 12
	 * mail and 14 alarm.
	 */
	public void insertEventActionMappings() throws Exception {
		Date aDate = new Date();
		// Event codes here are the "Code_" + i values written by getLogs, so each listed log entry
		// can be paired with one action.
		myContext
				.getDBConnection()
				.executeStatement(
						"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
								+ " values(?,?,?,?)", new Object[] { "Code_4", "Action_Suspend", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_6", "Action_Resume", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_9", "Action_MoreOften", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_11", "Action_OneOff", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_12", "Action_Mail", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_13", "Action_OneOff2", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_14", "Action_Alarm", aDate, aDate });
	}

	/**
	 * Add multiple actions mapped to one event code.
	 * 
	 * @throws java.lang.Exception
	 */
	public void insertEventActionMappings2() throws Exception {
		// Code_6 gets three actions; Code_4 has no mapping in this set and Code_11 to Code_14 keep
		// the same targets as insertEventActionMappings.
		Date aDate = new Date();
		// populateTestData already inserts Code_6 to Action_Resume and the other shared pairs, so
		// calling this afterwards adds these rows next to them.
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_6", "Action_Suspend", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_6", "Action_Resume", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_6", "Action_MoreOften", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_11", "Action_OneOff", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_12", "Action_Mail", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_13", "Action_OneOff2", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_14", "Action_Alarm", aDate, aDate });
	}

	/**
	 * Add mapping for wildcards test
	 * 
	 * @throws java.lang.Exception
	 */
	public void insertEventActionMappingsWildCards() throws Exception {
		// Same as insertEventActionMappings2 except that Code_12 is replaced by the pattern
		// "Code_Wi*" for Action_Mail and Code_14 to Action_Alarm is left out.
		Date aDate = new Date();
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_6", "Action_Suspend", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_6", "Action_Resume", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_6", "Action_MoreOften", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_11", "Action_OneOff", aDate, aDate });
		// The asterisk is stored as plain text in eventCode; any matching of it against codes such
		// as "Code_WildCard" is done by whatever reads this table.
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_Wi*", "Action_Mail", aDate, aDate });
		myContext.getDBConnection().executeStatement(
				"INSERT INTO EventActionMappings (eventCode,actionId, modificationTime, localAvailableTime)"
						+ " values(?,?,?,?)", new Object[] { "Code_13", "Action_OneOff2", aDate, aDate });

	}

	/**
	 * Sixteen parameters per row; one template array is changed field by field, so any field not
	 * set for a task keeps the value from the previous task.
	 */
	public void insertTasks() throws Exception {
		Date aDate = new Date();

		// Column order sets the array positions: 0 id, 1 workflow, 2 description, 3 owner, 7
		// repeat time, 9 status, 13 task properties, 15 tag.
		String aSQL = "INSERT INTO Tasks (taskId,workflowId,description,ownerMcId,canRunOnFailover,taskPriority,taskFirstDueTime,"
				+"taskRepeatTime,taskRepeatUntilTime,taskstatus,creationTaskRunId,creationTime,modificationTime,"
				+"taskProperties,localAvailableTime, taskTag)"
				+" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// Defaults: workflow WORKFLOWID_0, owner this MC, status "P", no repeat, no repeat end, no
		// tag and myValidTPXml as task properties.
		Object[] params = { "", "WORKFLOWID_0", "Sample description text...",
				myMCId, new Integer(0), new Integer(0), aDate, DatabaseConnection.NULL_INTERVAL,
				DatabaseConnection.NULL_DATE, "P", "BlankCreator", aDate, aDate, myValidTPXml.toCharArray(), aDate,
				DatabaseConnection.NULL_STRING };

		// Tasks for the resume action
		params[0] = "Test00";
		params[2] = "Description for resume";
		// 60 * 10 * 1000 = 600 000 ms, a ten minute repeat.
		params[7] = new Interval(60 * 10 * 1000); // 60s * 10m * 1000ms
		// Status "S"; Test03 below is given "P", so the suspend and resume targets start with
		// different status values.
		params[9] = "S";
		params[15] = "ResumeMe";
		myContext.getDBConnection().executeStatement(aSQL, params);

		// Task for the copy action
		params[0] = "Test01";
		params[2] = "Description for copy";
		// A null interval gives a task with no repeat time.
		params[7] = DatabaseConnection.NULL_INTERVAL; // one off ;
		params[9] = "S";
		params[15] = "CopyMe";
		myContext.getDBConnection().executeStatement(aSQL, params);

		// Tasks for the increase action
		params[0] = "Test02";
		params[2] = "Description for increase (first one)";
		// Same ten minute repeat as Test00; Test05 below uses twenty minutes, so the two
		// IncreaseMyFreq tasks start from different intervals.
		params[7] = new Interval(60 * 10 * 1000); // 60s * 10m * 1000ms
		params[9] = "S";
		params[15] = "IncreaseMyFreq";
		myContext.getDBConnection().executeStatement(aSQL, params);

		// Tasks for the suspend action
		params[0] = "Test03";
		params[2] = "Description for suspend";
		params[7] = new Interval(60 * 10 * 1000); // 60s * 10m * 1000ms
		// Test03 is the only task with tag SuspendMe.
		params[9] = "P";
		params[15] = "SuspendMe";
		myContext.getDBConnection().executeStatement(aSQL, params);

		// A task for the suspend action (should be left unchanged)
		params[0] = "Test04";
		params[2] = "Description for the bystander..";
		// With no tag, no action built in insertActionConfig names this task.
		params[15] = DatabaseConnection.NULL_STRING;
		params[9] = "P";
		// Set after tag and status, but all four fields are assigned before the insert, so order
		// has no effect here.
		params[7] = new Interval(60 * 10 * 1000); // 60s * 10m * 1000ms
		myContext.getDBConnection().executeStatement(aSQL, params);

		// Tasks for another increase action
		params[0] = "Test05";
		params[2] = "Description for increase (second one)";
		// 60 * 20 * 1000 = 1 200 000 ms; status is not set, so it keeps "P" from Test04.
		params[7] = new Interval(60 * 20 * 1000); // 60s * 20m * 1000ms
		params[15] = "IncreaseMyFreq";
		myContext.getDBConnection().executeStatement(aSQL, params);

		// Task for the copy action (another MC)
		params[0] = "Test07";
		params[2] = "Description for copy (second one)";
		// Only Test07 has another owner; the owner is not reset afterwards, but the next two tasks
		// use new arrays with this MC as owner.
		params[3] = "AnotherMCID";
		params[7] = DatabaseConnection.NULL_INTERVAL; // one off ;
		params[9] = "S";
		params[15] = "CopyMe2";
		myContext.getDBConnection().executeStatement(aSQL, params);
		// Task for the SystemAlerter Email
		params = new Object[] { "Test06", "MC_SystemAlerter", "A test MC alerter", myMCId, new Integer(0),
				new Integer(0), aDate, DatabaseConnection.NULL_INTERVAL, DatabaseConnection.NULL_DATE, "S",
				"BlankCreator", aDate, aDate, mySystemAlterXml.toCharArray(), aDate, "EmailMe" };
		// Test06 uses a fresh array: workflow MC_SystemAlerter, status "S", no repeat, tag EmailMe
		// and the email alert properties.
		myContext.getDBConnection().executeStatement(aSQL, params);

		// Task for the SystemAlerter Alarm
		params = new Object[] { "Test08", "MC_SystemAlerter", "A test for the MC alerter alarm module", myMCId, new Integer(0), new Integer(0), aDate, DatabaseConnection.NULL_INTERVAL, DatabaseConnection.NULL_DATE, "S",
				"BlankCreator", aDate, aDate, getSystemAlerterAlarmXml().toCharArray(), aDate, "AlarmMe" };
		// Test08 differs from Test06 in id, description, tag AlarmMe and properties generated at
		// call time.
		myContext.getDBConnection().executeStatement(aSQL, params);

	}

	/**
	 * For each workflow a default row is created without a version, then version 1 is inserted,
	 * then the default row is pointed at version 1.
	 */
	public void insertWorkflows() throws Exception {
		Date aDate = new Date();

		// WORKFLOWID_0 is the workflow of the Test00 to Test05 and Test07 tasks.
		myContext.getDBConnection().executeStatement(
				"INSERT INTO DefaultWorkflowFiles (workflowId, modificationTime, localAvailableTime)"
						+ "values (?,?,?)", new Object[] { "WORKFLOWID_0", aDate, aDate });

		myContext
				.getDBConnection()
				.executeStatement(
						"INSERT INTO WorkflowFiles ( workflowId,version, name, description, creationTime,"
								+ " creationUserId, configXml,localAvailableTime) VALUES (?,?,?,?,?,?,?,?)",
						new Object[] { "WORKFLOWID_0", new Integer(1), "A Name", "A Description", aDate, "A UserId",
								"<Test/>".toCharArray(), aDate });
		// The WHERE clause limits the update to this one workflow, unlike the action update in
		// insertActionConfig.
		myContext.getDBConnection().executeStatement("UPDATE DefaultWorkflowFiles SET defaultVersion=? WHERE workflowId=?",
				new Object[] { new Integer(1), "WORKFLOWID_0" });
		
		// add a system item too
		myContext.getDBConnection().executeStatement(
				"INSERT INTO DefaultWorkflowFiles (workflowId, modificationTime, localAvailableTime)"
						+ "values (?,?,?)", new Object[] { "MC_SystemAlerter", aDate, aDate });
		// MC_SystemAlerter is the workflow of Test06 and Test08; its configXml is the same
		// placeholder as the first workflow.
		myContext
				.getDBConnection()
				.executeStatement(
						"INSERT INTO WorkflowFiles ( workflowId,version, name, description, creationTime,"
								+ " creationUserId, configXml,localAvailableTime) VALUES (?,?,?,?,?,?,?,?)",
						new Object[] { "MC_SystemAlerter", new Integer(1), "A Name", "A Description", aDate, "A UserId",
								"<Test/>".toCharArray(), aDate });
		myContext.getDBConnection().executeStatement("UPDATE DefaultWorkflowFiles SET defaultVersion=? WHERE workflowId=?",
				new Object[] { new Integer(1), "MC_SystemAlerter" });
        		
	}

	/**
	 * Removes all records from the LogEntries table, so that records left behind by other tests are not read as log
	 * entries.
	 * 
	 * @throws java.lang.Exception
	 */
	private void clearLogEntries() throws Exception {
		// Deletes every row with no filter, including rows from other tests or from an earlier
		// getLogs call.
		myContext.getDBConnection().executeStatement("DELETE FROM LogEntries", new Object[0]);
	}

	/**
	 * Return an action xml doc for the tasks with the given tag that increases the frequency (interval hard coded to
	 * 300 seconds), suspends or resumes them, depending on the type.
	 * 
	 * @throws Exception
	 */
	private char[] getEnhanceActionXml(String theTag, int theType) throws Exception {

		// Create a document
		Document aDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		// create its elements
		Element aRoot = aDoc.createElement("actionxml");
		// Produces actionxml(type=task) holding one enhance element with the action element first
		// and then a tag element naming the tasks.
		aRoot.setAttribute("type", "task");
		Element aOperation = aDoc.createElement("enhance");
		Element aTag = aDoc.createElement("tag");
		aTag.setAttribute("name", theTag);
		Element actionSpec;

		// TYPE_FREQ adds a repeatinterval element with interval 300, TYPE_SUSP a bare suspend and
		// TYPE_RES a bare resume element.
		if (theType == TYPE_FREQ) {
			// Increase the repeat rate
			actionSpec = aDoc.createElement("repeatinterval");
			// final repeat must be shorter.
			actionSpec.setAttribute("interval", "300");
		}
		else if (theType == TYPE_SUSP) {
			// suspend the task
			actionSpec = aDoc.createElement("suspend");
		}
		else if (theType == TYPE_RES) {
			// resume the task
			actionSpec = aDoc.createElement("resume");
		}
		else {
			// Thrown before anything is appended, so no partial document is written.
			throw new IllegalArgumentException();
		}

		// build it all together
		aOperation.appendChild(actionSpec);
		// The tag element comes after the action element, and the generated XML keeps that order.
		aOperation.appendChild(aTag);
		aRoot.appendChild(aOperation);
		aDoc.appendChild(aRoot);

		// Generate the XML and store is as a char array
		try (CharArrayWriter aWriter = new CharArrayWriter()) {
			XMLUtils.generateXML(aWriter, aDoc);
			// CharArrayWriter keeps its buffer after close, so toCharArray still returns the whole
			// text.
			aWriter.close();
			return aWriter.toCharArray();
		}
	}

	/**
	 * Return an action xml doc for a one off action on the tasks with the given tag.
	 * 
	 * @throws java.lang.Exception
	 */
	private char[] getOneOffActionXml(String theTag) throws Exception {
		// Create a document
		Document aDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		// create its elements
		Element aRoot = aDoc.createElement("actionxml");
		// Same layout as getEnhanceActionXml, except the operation is oneoff and its action
		// element is always cardinaltime.
		aRoot.setAttribute("type", "task");
		Element aOperation = aDoc.createElement("oneoff");
		Element aTag = aDoc.createElement("tag");
		aTag.setAttribute("name", theTag);
		Element actionSpec = aDoc.createElement("cardinaltime");
		// The reference time and the 900 interval are fixed, so every one-off action gets the same
		// timing and differs only in tag.
		actionSpec.setAttribute("reference", "2004-01-01T00:00:00.000+00:00");
		actionSpec.setAttribute("interval", "900");

		// build it all together
		aOperation.appendChild(actionSpec);
		aOperation.appendChild(aTag);
		aRoot.appendChild(aOperation);
		aDoc.appendChild(aRoot);

		// Generate the XML and store is as a char array
		try (CharArrayWriter aWriter = new CharArrayWriter()) {
			XMLUtils.generateXML(aWriter, aDoc);
			aWriter.close();
			// The char array is what insertActionConfig stores as configXml.
			return aWriter.toCharArray();
		}
	}

	/**
	 * Run id of the numbered log rows, the wild card row and the first SystemActivities row.
	 */
	public String getTestTaskRunId() {
		return testTaskRunId;
	}

	/**
	 * Run id used only for the duplicate log rows when getLogs is called with the flag set, and
	 * for the second SystemActivities row.
	 */
	public String getAnotherTestTaskRunId() {
		return anotherTestTaskRunId;
	}

	/*
	 * XML Docs..
	 */
	private String myValidTPXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<taskProperties xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews D:\\Projects\\NFFS\\Implementation\\Software\\java\\xml-schemas\\taskProperties.xsd\">"
			+ "   <workflowId>Import_HARP_workflow</workflowId>" + "   <taskSelection>"
			+ "<singleTask><time0>2004-01-29T15:00:00</time0></singleTask>" + "</taskSelection>"
			+ "   <forecastPriority>Normal</forecastPriority>" + "   <makeStateCurrent>false</makeStateCurrent>"
			+ "   <configFiles/>" + "</taskProperties>";

	/**
	 * Task properties for Test06: the same header fields as myValidTPXml plus an mcSystemAlerter
	 * block with one email alert whose body is the literal text "%LOG%".
	 */
	private String mySystemAlterXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<taskProperties xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews D:\\Projects\\NFFS\\Implementation\\Software\\java\\xml-schemas\\taskProperties.xsd\">"
			+ "   <workflowId>Import_HARP_workflow</workflowId>"
			+ "   <taskSelection><singleTask><time0>2004-01-29T15:00:00</time0></singleTask></taskSelection>"
			+ "   <forecastPriority>Normal</forecastPriority>" + "   <makeStateCurrent>false</makeStateCurrent>"
			+ "<mcSystemAlerter>"
			+ "<alerts>"
			+ "<emailalert>"
			+ "        <recipients>"
			+ "                <recipient email=\"alert.recipient@mail.example\"></recipient>"
			+ "        </recipients>"
			+ "        <configuration>"
			+ "                <smtp host=\"smtp.mail.example\"></smtp>"
			+ "        </configuration>"
			+ "        <subject>"
			+ "                <subjectline content=\"Test email\"></subjectline>"
			+ "                <substitutions></substitutions>"
			+ "        </subject>"
			+ "        <body value=\"%LOG%\"></body>"
			+ "        <attachments></attachments>" + "</emailalert>" + "</alerts>" + "</mcSystemAlerter>" +

			"</taskProperties>";

	/**
	 * Unlike the fixed strings above, this document is built with the Castor types and marshalled,
	 * so its time0 is the time of the call.
	 */
	private String getSystemAlerterAlarmXml() throws IOException, MarshalException, ValidationException {
		// These are set on Castor's shared LocalConfiguration, so indent and mixed naming also
		// apply to any later Castor marshalling in the same JVM.
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");
		// Create the task properties
		TaskPropertiesComplexType taskproperties = new TaskPropertiesComplexType();
		// Same workflow id as the Test08 row that stores this XML.
		taskproperties.setWorkflowId("MC_SystemAlerter");
		// Always run one of task now
		TaskSelectionComplexType taskSel = new TaskSelectionComplexType();
		
		SingleTaskComplexType singleTask = new SingleTaskComplexType();
		// time0 is the current time, unlike the fixed time0 in the two string documents.
		singleTask.setTime0(new Date());
		taskSel.setSingleTask(singleTask);
		taskproperties.setTaskSelection(taskSel);
		taskproperties.setForecastPriority(ForecastPriorityStringType.NORMAL);	

		taskproperties.setMakeStateCurrent(false);

		taskproperties.setMakeStateCurrent(false);
		// create the alerts
		AlertsType alerts = new AlertsType();
		
                // add an alarm module alert
		AlarmModuleAlertComplexType alarmAlert = new AlarmModuleAlertComplexType();		
                // add a template
                AlarmDiagLineComplexType template = new AlarmDiagLineComplexType();
                // The percent-delimited tokens in code, description and source are stored as
                // literal text in the template line.
                template.setCode("%EVENT_CODE%");
		template.setDescription("%LOG%");
                template.setLevel((byte) 1);
                template.setSource("%MC_ID%");		
		alarmAlert.setAlarmDiagTemplateLine(template);
                // The alert points at the URL AlarmServiceForTest reports, so the alarm task is
                // tied to that test service.
                alarmAlert.setWebserviceURL(AlarmServiceForTest.getWebserviceURL());
		alerts.addAlarmModuleAlert(alarmAlert);
                
		// add it to the system alerter
		McSystemAlerterType systemAlerter = new McSystemAlerterType();
		systemAlerter.setAlerts(alerts);
		// add it to the task properties
		taskproperties.setMcSystemAlerter(systemAlerter);

		// Marshal the task properties into a string
		
		// create a string holder
		StringWriter sWriter = new StringWriter();
		// create a writer
		Marshaller marshaller = new Marshaller(sWriter);
		// Set the schema
		marshaller.setRootElement("taskProperties");
		// Root name and schema location are set explicitly; the schema location comes from MCDefs.
		marshaller.setSchemaLocation(MCDefs.getSchemaLocation("taskProperties.xsd"));
		// Marshalling writes into sWriter, so the returned string holds the complete document once
		// this returns.
		marshaller.marshal(taskproperties);
		// return a string representation
		return sWriter.toString();
	}
}
