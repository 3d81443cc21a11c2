/*
 * Callbacks for login, logout, session connection, synchronisation, time series and message
 * changes.
 */
package nl.ixvodex.fews.gui.explorer;

public interface FewsEnvironmentListener
{
	void loggingIn();

	void loggedOut();

	void sessionConnected(boolean last_request_has_failed);

	void synchronisationFinished();

	void timeSeriesChanged();

	void unacknowledgedMessageChanged();
}
