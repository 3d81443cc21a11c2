/*
 * Callbacks for login, logout, session connection, finished synchronisation and
 * unacknowledged-message changes.
 */
package nl.ixvodex.fews.gui.explorer;

public interface FewsEnvironmentListener
{
	void loggingIn();

	void loggedOut();

	void sessionConnected(boolean vjdbc);

	void synchronisationFinished();

	void unacknowledgedMessageChanged();
}
