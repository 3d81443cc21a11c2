/*
 * Records whether a search string has appeared in any chunk passed to filter. Each chunk is
 * decoded as UTF-8 on its own, so a match counts only when it lies wholly within one chunk, and
 * once found the flag stays true.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.UnsupportedEncodingException;

public class SearchStringFilter
{
    private final String searchString;
    private boolean found = false;

    public SearchStringFilter(String searchString)
    {
        this.searchString = searchString;
    }

    public boolean isFound()
    {
        return found;
    }

    public void filter(byte[] bytesRead)
    {
        try
        {
            String s = new String(bytesRead, "UTF-8");
            if (!found)
                found = s.contains(searchString);
        }
        catch (UnsupportedEncodingException e)
        {
            // Ignore
        }
    }
}
