/*
 * SQLException subtype that FewsHttpsProxyDataSource treats as a credential error.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

public class FewsInvalidHttpsProxyAccessKeyException extends SQLException {
	public FewsInvalidHttpsProxyAccessKeyException(String message) {
		super(message);
	}
}
