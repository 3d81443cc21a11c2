/*
 * Supplies the diff library's line matcher: two lines match exactly when TextUtils.textEquals
 * reports them equal.
 */
package nl.ixvodex.fews.configmanagement;

import com.qarks.util.files.diff.Matcher;

import nl.ixvodex.util.TextUtils;

public class DiffMatcher implements Matcher
{
	public boolean matches(String string1, String string2)
	{
		return TextUtils.textEquals(string1, string2);
	}

}
