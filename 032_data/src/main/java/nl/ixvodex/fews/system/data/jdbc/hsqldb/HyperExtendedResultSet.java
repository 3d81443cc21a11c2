/*
 * HSQLDB result set tied to a HyperExtendedStatement; all reading and updating comes from the
 * default result set.
 */
package nl.ixvodex.fews.system.data.jdbc.hsqldb;

import nl.ixvodex.util.sql.DefaultExtendedResultSet;

public class HyperExtendedResultSet extends DefaultExtendedResultSet {

	public HyperExtendedResultSet(
		HyperExtendedStatement statement) {
		super(statement);
	}

}
