/*
 * Checked exception with a no-argument, a message-only and a message-plus-cause constructor.
 */
package nl.ixvodex.fews.system.fewsserver;

public class FewsEnvironmentShellException extends Exception
{

	public FewsEnvironmentShellException()
	{
	}

	public FewsEnvironmentShellException(String message)
	{
		super(message);
	}

	public FewsEnvironmentShellException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
