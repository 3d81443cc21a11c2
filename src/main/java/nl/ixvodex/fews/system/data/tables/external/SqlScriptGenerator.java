/*
 * Holds one private ClientConfigComplexType field and declares no methods.
 */
package nl.ixvodex.fews.system.data.tables.external;

import nl.ixvodex.fews.castor.ClientConfigComplexType;

public class SqlScriptGenerator {

	private ClientConfigComplexType castor;

}
