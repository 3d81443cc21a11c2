/*
 * An SQLException that carries only a message, for errors of this JDBC layer.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;

public class FewsJdbcException extends SQLException {

	public FewsJdbcException(String msg) {
		super(msg);
	}
	
}
