/*
 * SQLException subtype with no members of its own, built through the default constructor.
 */
package nl.ixvodex.util.sql;

import java.sql.SQLException;

public class ServerNotFoundException extends SQLException {

}
