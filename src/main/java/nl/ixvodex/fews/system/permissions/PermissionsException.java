package nl.ixvodex.fews.system.permissions;

/**
 * Checked exception of the permissions providers: user groups that can not be read or are invalid.
 */
public class PermissionsException extends Exception
{
	public PermissionsException(final String message)
	{
		super(message);
	}

	public PermissionsException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
