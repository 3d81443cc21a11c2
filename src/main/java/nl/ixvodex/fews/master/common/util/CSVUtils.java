/*
 * Joins strings with commas into one line ended by the platform line separator, with no quoting; a
 * null or empty array gives just the separator, and ["a","b"] gives "a,b" plus the separator.
 */
package nl.ixvodex.fews.master.common.util;

public final class CSVUtils
{
	private static final String SEPARATOR_CHARACTER = ",";

	private CSVUtils()
	{
	}

	public static String encodeAsLine(String[] strings)
	{
		StringBuilder s = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");

		if(strings != null)
		{
			for(int i = 0; i < strings.length; i++) {

				s.append(strings[i]);
				s.append(SEPARATOR_CHARACTER);
			}

			int lastIndex = s.lastIndexOf(SEPARATOR_CHARACTER);

			if(lastIndex > -1) {

				s.replace(lastIndex, lastIndex+1, lineSeparator);
			}
			else {

				s.append(lineSeparator);
			}
		}
		else {

			s.append(lineSeparator);
		}

		return s.toString();
	}
}
