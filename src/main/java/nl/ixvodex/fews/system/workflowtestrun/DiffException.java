package nl.ixvodex.fews.system.workflowtestrun;

/**
 * Checked exception of Diff: a file that can not be read, too many lines, or inconsistent line references.
 */
public class DiffException extends Exception
{
	public DiffException(final String message)
	{
		super(message);
	}

	public DiffException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
