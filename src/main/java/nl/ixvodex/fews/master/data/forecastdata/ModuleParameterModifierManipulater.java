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

/**
 * ModuleParameterModifierManipulater
 */
public class ModuleParameterModifierManipulater extends SynchDataManipulater {
	/**
	 * Indicates whether inserting record into finish-type database table causes corresponding row(s) in SystemActivity
	 * table to be added.
	 */
	private static final boolean INSERTION_MANAGES_SYSACTS = true;

	/**
	 * Constructor
	 */
	public ModuleParameterModifierManipulater() {
		// Record type and element name come from ModuleParameterModifier, so they stay in step
		// with the node-name check in its XML constructor.
		super(ModuleParameterModifier.RECORD_TYPE, true, ModuleParameterModifier.XML_ELEMENT_NAME,
		      ModuleParameterModifierManipulater.INSERTION_MANAGES_SYSACTS);
	}

	// Doc copied from superclass
	@Override
	protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
		return new ModuleParameterModifier(theData);
	}

	// Doc copied from superclass
	@Override
	protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
		return new ModuleParameterModifier(theData, isComplete);
	}

	// Doc copied from superclass
	@Override
	protected String getExistsQuery() {
		// The SQL strings are shared with ModuleParameterModifier so that insert() there and this
		// manipulater use identical statements.
		return ModuleParameterModifier.EXISTS_SQL;
	}

	// Doc copied from superclass
	@Override
	public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
		// The column order must match the indexes 0–7 read by ModuleParameterModifier(Object[]).
		// The inner join drops modifiers without a SystemActivities row.
		final String aSQL = "SELECT a.taskRunId, a.modifierId, a.creationTime, a.moduleInstanceId, a.configXml, a.synchLevel, " + " a.expiryTime, b.taskRunType FROM ModuleParameterModifiers a , SystemActivities b WHERE "
				+ "a.taskRunId = b.taskRunId";
		return runDatabaseQuery(aSQL, theParams, theConn);
	}

	// Doc copied from superclass
	@Override
	protected String getInsertQuery() {
		return ModuleParameterModifier.INSERT_SQL;
	}

	//	Doc copied from superclass
	@Override
	public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
		// Only three columns are selected, so the constructor builds incomplete objects from these
		// rows.
		final String aSQL = "SELECT  a.taskRunId, a.modifierId, a.creationTime FROM ModuleParameterModifiers a";
		return runDatabaseQuery(aSQL, theParams, theConn);
	}

	// Doc copied from superclass
	@Override
	protected String getUpdateQuery() {
		return ModuleParameterModifier.UPDATE_SQL;
	}

	// Doc copied from superclass
	@Override
	public boolean isMutable() {
		return true;
	}

	/**
	 * Run a database query.
	 *
	 * @param dataSelectQuery - SQL query that prefixes the WHERE clause.
	 * @param paramsDoc       the search parameters.
	 * @param dbConnection    the database connection.
	 * @return the prepared query.
	 * @throws MCException if the search parameters have the wrong record type.
	 */
	private SynchQuery runDatabaseQuery(String dataSelectQuery, Document paramsDoc, DatabaseConnection dbConnection) throws MCException {
		if (!checkRecordType(paramsDoc, getRecordType())) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
		}

		// Maps each primary-key column, qualified with alias a, to its lower-case search parameter
		// name.
		final Map pkSpecifier = new HashMap(2);
		pkSpecifier.put("a.taskRunId", "taskrunid");
		pkSpecifier.put("a.modifierId", "modifierid");

		final DatabaseQuerier querier = new DatabaseQuerier(null, pkSpecifier, "taskRunId", dbConnection);
		// The alias "a" must match the alias in both select strings and in the key and synch-level
		// column names.
		querier.setQuery(dataSelectQuery, "a", paramsDoc, this);

		//Filter by synch level
		querier.addCondition(paramsDoc, "synchlevel", "level", "a.synchLevel", "=", 1);

		return querier.setupQuery(this);
	}
}
