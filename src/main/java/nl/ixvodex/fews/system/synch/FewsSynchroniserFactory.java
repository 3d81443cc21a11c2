/*
 * Creates a FewsSynchroniser bound to a FEWS session and a JDBC connection, and reports failure as
 * SynchException.
 */
package nl.ixvodex.fews.system.synch;

import java.sql.Connection;

import nl.ixvodex.fews.system.session.FewsSession;

public interface FewsSynchroniserFactory {

    FewsSynchroniser getSynchroniser(FewsSession session, Connection connection) throws SynchException;
}
