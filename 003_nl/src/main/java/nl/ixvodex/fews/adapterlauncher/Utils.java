/*
 * Helpers for the launcher that resolve configured path names to canonical files and write info
 * messages to an optional logger.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.Logger;

public class Utils {

    // ///////////////////////////////////////////
    //
    // FEWS MODULE ADAPTER LAUNCHER UTILITIES
    //
    // /////////////////////////////////////////////

    private Utils() {
    }

    /**
     * Replaces %NAME% tokens from GlobalProperties, resolves a relative result against currentDir
     * and returns the canonical file. For example, /data/fews with bin/../model/run.sh gives
     * /data/fews/model/run.sh. An absolute result ignores currentDir, and token and
     * canonicalisation errors both become FewsAdapterException.
     */
    public static File makeAbsoluteFile(File currentDir, String pathName) throws FewsAdapterException {
    	
    	Translator translator = new Translator() {

			@Override
			public String translate(String str) throws ParseException {
				// Unknown names stay in the path exactly as written, delimiters included.
				String value = GlobalProperties.get(str.substring(1,
						str.length() - 1));
				if (value == null)
					return str;
				else
					return value;
			}
		};
		
        String resolved;

        try {
            resolved = TextUtils.replaceVariables(pathName,
                    '%', '%', translator);
        }
        catch (ParseException ex1) {
            throw new FewsAdapterException(ExceptionUtils.
                                           getMessage(ex1), ex1);
        }

        File file = new File(resolved);
        if (!file.isAbsolute()) {
            file = new File(currentDir, resolved);
        }
        try {
			file=file.getCanonicalFile();
		} catch (IOException e) {
			throw new FewsAdapterException(" Problem getting file "+file.getAbsolutePath());
		}
        return file;
    }

    public static String makeAbsolutePath(String currentDir, String pathName) throws FewsAdapterException {
        return makeAbsoluteFile(new File(currentDir), pathName).getAbsolutePath();
    }

    /**
     * Does nothing when logger is null, which happens when no log configuration was given.
     */
    public static void setMessage(Logger logger, String message) {
        if (logger != null) {
            logger.info("FewsModuleAdapterLauncherEventType.Info: " + message);            
        }
    }
}
