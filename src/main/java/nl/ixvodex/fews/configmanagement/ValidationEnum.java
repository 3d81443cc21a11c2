/*
 * Fixed set of three validation states, built as a class with a private constructor so the static
 * instances are the only ones and can be compared with ==; toString gives each one's label.
 */
package nl.ixvodex.fews.configmanagement;

public class ValidationEnum
{
	private String mName;

	private ValidationEnum(String nm)
	{
		mName = nm;
	}

	public String toString()
	{
		return mName;
	}

	public static final ValidationEnum UNTRIED = new ValidationEnum("Not Tried");
	public static final ValidationEnum SUCCESS = new ValidationEnum("Validation Successful");
	public static final ValidationEnum FAILURE = new ValidationEnum("Validation Failed");
	
	/**
	 * Lists the states in the order untried, success, failure.
	 */
	public static final ValidationEnum [] Validation = {UNTRIED,SUCCESS,FAILURE};	
}
