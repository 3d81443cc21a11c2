package nl.ixvodex.fews.system.session;

/**
 * Checked exception of the sessions: a session that can not be opened, logged in or closed; the cause is kept where given.
 */
public class SessionException extends Exception
{
	public SessionException(final String message)
	{
		super(message);
	}

	public SessionException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
