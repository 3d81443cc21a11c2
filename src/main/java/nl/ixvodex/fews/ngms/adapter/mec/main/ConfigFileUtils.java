/*
 * Resolves a config path with no extension to the highest-versioned matching file in its
 * directory. requiresSearch decides whether such a search is needed. getLatestVersion compiles the
 * base name as a regex, finds it in each non-directory entry, and splits the rest of the name on
 * spaces. It keeps only names that give exactly two tokens, the first being a number.
 */
package nl.ixvodex.fews.ngms.adapter.mec.main;

import java.io.File;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigFileUtils {

    public boolean requiresSearch(String theFile)  {
        File thisFile = new File(theFile); 
        int extIndex = thisFile.getName().lastIndexOf(".");
        // Only the last name segment is checked: "dir.d/conf" gives true, and "conf.xml" gives
        // false.
        return (extIndex == -1);
    }

    public File getLatestVersion(String theFile) throws Exception {

        File newFile = new File(theFile);
        File theLatestFile = null;
        // Starting at 0 means a version of 0 or less is never selected.
        double highestVersion = 0;
        // The name is used as a regex and find() can match anywhere in the file name, so
        // characters such as '.' act as regex syntax.
        Pattern fileNamePattern = Pattern.compile(newFile.getName());
        // For a bare name with no parent, getParent returns null and new File(null) throws
        // NullPointerException.
        File dir = new File(newFile.getParent());

        if (!dir.exists())
            throw new Exception("config file directory not found " + dir);

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // The name is of the form: filename followed by a version and one more token
            // We want to extract the version
            // 1) Remove the matched filename from front
            // 2) ensure there are two tokens
            // 3) first token is version

            File file = files[i];
            if (!file.isDirectory()) {
                Matcher fileNameMatcher = fileNamePattern.matcher(file.getName());
                if (fileNameMatcher.find()) {
                    String nameRemainder = file.getName().substring(fileNameMatcher.end());
                    StringTokenizer st = new StringTokenizer(nameRemainder, " ");
                    // Example: pattern "conf" and file "conf 2.1 final" leave " 2.1 final", which
                    // gives tokens "2.1" and "final", so the version is 2.1. The name "conf 3"
                    // gives one token and is skipped.
                    if (st.countTokens() == 2) {
                        String version = st.nextToken();
                        try {
                            double theVer = Double.parseDouble(version);
                            // The strict comparison keeps the first file seen when versions are
                            // equal, in listFiles order.
                            if (theVer > highestVersion) {
                                theLatestFile = file;
                                highestVersion = theVer;
                            }
                        } catch (NumberFormatException e) {
                            // not interested
                        }
                    }
                }
            }
        }
        if (theLatestFile == null)
            throw new Exception("No configuration files found that match config name: " + newFile.getName());
        return theLatestFile;
    }

}
