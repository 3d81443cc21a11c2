package nl.ixvodex.fews.jdbc;

import java.util.ArrayList;

/**
 * Basic clause is either Leaf node or a nested clause
 */
public interface Clause
{
	/**
	 * Check this clause against row data.
	 */
	public boolean checkClause(ArrayList dbData);
	
	/**
	 * Set parent
	 */
	public void setParent(NestedClause parent);
	
	/**
	 * Get parent
	 */
	public NestedClause getParent();
}
