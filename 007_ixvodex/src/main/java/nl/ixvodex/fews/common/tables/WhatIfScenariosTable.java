/*
 * Loads what-if scenario records by id from the WHATIFSCENARIOS table and reads a scenario's
 * configuration as a character stream. The scenario list query maps each row to a WhatIfScenario
 * that also holds the data source. The configuration is read by a separate query per id.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.mc.WhatIfScenario;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;

public class WhatIfScenariosTable
{
	private final ExtendedDataSource dataSource;

	public WhatIfScenariosTable(final ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public WhatIfScenario[] getWhatIfScenarios(final String[] whatIfIds) throws SQLException
	{
		// Returns an empty array without querying, because an empty IN () list is not valid SQL.
		if (whatIfIds.length == 0) return WhatIfScenario.clasz.emptyArray();

		// The ids are written into the SQL text as a comma-separated list. Ids with no matching
		// row are simply missing from the result, which follows the database's row order.
		final String query = "SELECT whatIfId, description, creationTaskRunId, whatIfConfig, visible, persistent, name, userdefinedid"
			+ " FROM WHATIFSCENARIOS"
			+ " WHERE whatIfId IN (" + SqlUtils.toCommaSeparatedString(whatIfIds) + ")";

		final ArrayList<WhatIfScenario> whatIfScenarios = new ArrayList<>(10);
		dataSource.getLocal().executeQuery(query, rs -> { while (rs.next()) getWhatIfScenarios(whatIfScenarios, rs); });
		return WhatIfScenario.clasz.newArrayFrom(whatIfScenarios);
	}

	private void getWhatIfScenarios(final ArrayList<WhatIfScenario> whatIfScenarios, final ExtendedResultSet rs) throws SQLException
	{
		final String whatIfId = rs.getString("whatIfId");
		final String description = rs.getString("description");
		final String creationTaskRunId = rs.getString("creationTaskRunId");
		// The flags are stored as integers; only the value 1 counts as true, and any other value
		// gives false.
		final int visible = rs.getInt("visible");
		final int persistent = rs.getInt("persistent");
		final String name = rs.getString("name");
		final String userdefinedid = rs.getString("userDefinedId");

		whatIfScenarios.add(new WhatIfScenario(dataSource, whatIfId, name, description, creationTaskRunId, userdefinedid, visible == 1, persistent == 1));
	}

	public Reader getWhatIfConfigReader(final String whatIfId) throws Exception
	{
		// The whatIfConfig column is read only here, as a CLOB reader, and never by the scenario
		// list mapping.
		return dataSource.getLocal().getClobReader("SELECT whatIfConfig FROM WhatIfScenarios WHERE whatIfId = ?", ps -> ps.setString("whatIfId", whatIfId));
	}
}
