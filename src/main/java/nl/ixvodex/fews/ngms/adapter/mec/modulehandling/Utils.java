package nl.ixvodex.fews.ngms.adapter.mec.modulehandling;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class Utils
{
    private Utils()
    {
    }

    /**
     * Creates a File after replacing the variables in the file name.
     *
     *  @param theFileName String that should not be null or empty
     *  @param theVariables Map with variables that are specified
     *                      between % signs.
     *
     *  @return File for the replaced name, or null if the name is null or empty
     */
    public static File createFile(String theFileName, Map theVariables)
    {
        // Null and empty names give null, not a File for the current directory.
        if ((theFileName == null) || theFileName.equals(""))
        {
            return null;
        }
        else
        {
            String newFileName = theFileName;

            // Keys are applied in the map's iteration order. For a HashMap that order is
            // unspecified, so a value that itself contains another key may or may not be expanded.
            // Example: "%WORK_DIR%/out" with %WORK_DIR% = "/data/w" gives "/data/w/out".
            if ((theVariables != null) && !theVariables.isEmpty())
            {
                Iterator iter = theVariables.keySet().iterator();

                while (iter.hasNext())
                {
                    String key = (String) iter.next();

                    newFileName = replaceAll(newFileName, key, (String) theVariables.get(key));
                }
            }

            File file = new File(newFileName);

            return file;
        }
    }

    /**
     * Replaces all variables in a String by their values.
     *
     * @param theString String in which to replace
     * @param theVariables Map with variables to replace
     *
     * @return replaced string
     */
    public static String replaceAll(String theString, Map theVariables)
    {
        // Unlike createFile, this needs a non-null map.
        if (theVariables.isEmpty())
        {
            return theString;
        }
        else
        {
            Iterator iter = theVariables.keySet().iterator();
            String newString = theString;

            while (iter.hasNext())
            {
                String key = (String) iter.next();

                newString = replaceAll(newString, key, (String) theVariables.get(key));
            }

            return newString;
        }
    }

    /**
     * Replaces all occurrences of a String within another String.
     *
     * @param theString String in which to replace
     * @param theOldString String to replace
     * @param theNewString String to be inserted for al old ones
     *
     * @return updated String
     */
    public static String replaceAll(String theString, String theOldString,
            String theNewString)
    {
        return replace(theString, theOldString, theNewString, Integer.MAX_VALUE);
    }


    /**
     * Replaces a a string with another string completely.
     *
     * @param theString String to search to and replace in
     * @param theOldString String that must be replaced
     * @param theNewString String to be inserted
     * @param theCount int that defines maximum number of replacements to make (Integer.MAX_VALUE will replace all)
     *
     * @return String with replaced values
     */
    public static String replace(String theString, String theOldString,
            String theNewString, int theCount)
    {
        // Check if there are no matches
        if (theString == null)
        {
            return null;
        }
        else if (theString.indexOf(theOldString) == -1)
        {
            return theString;
        }
        else
        {
            // Preserve original
            StringBuffer buffer = new StringBuffer(theString);
            int pos = 0;
            int addedChars = 0;

            // Matches are searched in the unchanged original. The buffer offset is corrected by
            // addedChars. Example: replacing "%X%" with "12345" in "a%X%b%X%". The matches are at
            // 1 and 5. After the first replacement addedChars is 2, so the second is replaced at
            // buffer position 7.
            for (int i = 0; i < theCount; i++)
            {
                // Find next match
                pos = theString.indexOf(theOldString, pos);

                if (pos == -1)
                {
                    // No more matching strings
                    break;
                }

                // Insert the new string and advance start to right after
                // replaced text.
                buffer.replace(pos + addedChars, pos + addedChars +
                    theOldString.length(), theNewString);
                addedChars += theNewString.length() - theOldString.length();
                // Skipping the whole matched text prevents overlapping matches. Replacing "aa" in
                // "aaa" gives one replacement. Inserted text is never searched again. A count of 0
                // or less returns an unchanged copy.
                pos += theOldString.length();
            }

            return buffer.toString();
        }
    }
}
